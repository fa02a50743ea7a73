/*
 * Tests of the in-game system menu and the title's save slots, run in the live game. A save writes
 * record 1 of the "record" store, and the tests read that record directly to see whether a save
 * happened, was refused or failed. Continuing goes back to the title and loads the record. Other
 * tests cover the tap-to-continue state after the activity pauses, and an SMS point that ends
 * unpaid while the script carries on.
 */
package com.evvabex;

import static com.evvabex.Field.text;
import static com.evvabex.Game.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.evvabex.Custom.UI_Scene;
import com.evvabex.Custom.UI_Title;
import com.evvabex.arpgengine.ScriptManager;
import com.evvabex.arpgengine.SysManager;
import com.game.Engine.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemMenuTest {
	private static byte[] slot1() throws Exception {
		// The false flag means the store isn't created here, so this is only called after a save
		// has made it.
		return RecordStore.openRecordStore("record", false).getRecord(1);
	}

	/** From the open system menu: back to the title, then its continue choice (the save slots). */
	private static void toTheSaves() {
		// Three rows down from the top is the back-to-title row.
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER);          // back to the title
		// The title must reach state 4 with its logo-back animation before the keys below, which
		// open its menu and then its second row, the saves.
		until(() -> sys().m_SystemCurState == 4 && title().m_MenuAni != null
				&& title().m_MenuAni.getCurrentAni() == UI_Title.UI_LOGOBACK, 400);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	@Test
	public void saveWhereAllowedAndContinueFromTheTitle() throws Exception {
		start();
		newGame();
		// Walks right before saving; the spot reached, (200, 240), is what loading must bring back
		// below.
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, 10);
		systemMenu(0);
		until(Game::idle, 200);
		byte[] saved = slot1();
		// More than four bytes means a real save, not an empty record.
		assertTrue(saved.length > 4);
		tap(450, 20);
		toSceneTwo();
		systemMenu(0);                              // scene 2 forbids saving
		until(Game::idle, 200);
		// The slot still holds the scene-1 save, byte for byte.
		assertArrayEquals(saved, slot1());
		toTheSaves();
		// The slot shows a save date instead of the no-save label.
		assertNotEquals("无存档", scene().m_RmsDateInfo[0]);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		until(Game::opened, 100);
		assertEquals(1, UI_Scene.m_SceneData[0]);
		// Loading brings back scene 1 and the spot reached by walking right, not scene 2 where the
		// game was left.
		assertEquals(200, hero().GetSpriteX());
		assertEquals(240, hero().GetSpriteY());
	}

	@Test
	public void aCutSaveIsRefusedOnTheTitle() throws Exception {
		start();
		newGame();
		systemMenu(0);
		until(Game::idle, 200);
		byte[] saved = slot1();
		RecordStore.openRecordStore("record", false).setRecord(1, saved, 0, 8);   // cut within the script memory
		toTheSaves();
		key(KeyEvent.KEYCODE_DPAD_CENTER);          // continue from the cut save
		// The title refuses the save with the invalid-save message instead of loading it.
		assertEquals("无效存档", text());
	}

	@Test
	public void aFailedSaveIsNotReportedDone() {
		start();
		newGame();
		File store = new File(activity.get().getFilesDir(), "record.rms");
		store.delete();
		// A folder now stands where the store's file was, so the save's write fails.
		store.mkdir();                              // the store can no longer be written
		systemMenu(0);
		frames(10);
		assertEquals("", text());                   // no "存档成功！"
		assertEquals("无存档", scene().m_RmsDateInfo[0]);   // and no date for the slot
	}

	@Test
	public void pauseWaitsForATap() {
		start();
		newGame();
		activity.pause().stop();
		frames(2);
		// Coming back puts the game in state 6, which waits for a tap; state 4 is the running
		// game, as the SMS test also checks.
		activity.restart().resume();
		frames(5);
		assertEquals(6, sys().m_SystemCurState);   // "点击屏幕继续"
		tap(240, 160);
		assertEquals(4, sys().m_SystemCurState);
	}

	@Test
	public void smsPointEndsUnpaidAndTheScriptGoesOn() {
		start();
		newGame();
		// The fifth row runs an SMS point, which has no billing code here.
		systemMenu(4);
		until(Game::talking, 50);                   // "缺少短信字段：4号。"
		assertEquals(4, sys().m_SystemCurState);
		// While the message shows, the game stays in state 4 and the script's result is 0.
		assertEquals(0, ScriptManager.m_result);
		next();
		until(Game::talking, 50);                   // "购买未完成，游戏继续"
		until(Game::idle, 200);
		// Nothing is granted: zeroMagicnum and the point's flag in MessageBoolean both stay 0.
		assertEquals(0, hero().zeroMagicnum);
		assertEquals(0, SysManager.MessageBoolean[4]);
	}
}
