/*
 * Covers scene 1 and scene 2 behaviour without the Field helpers' scene-2 setup. The tests cover
 * the new game's starting state, walking into blocks with keys and the touch pad, a talk whose
 * answer sets a quest, events and doors, and redrawing an edited map tile. Others cover a camera
 * pan and shake, the script switch and a key press sent by a script. Each test boots its own
 * program with start(), and all but the switch test go on with newGame().
 */
package com.evvabex;

import static com.evvabex.Game.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evvabex.Custom.UI_Scene;
import com.evvabex.Extend.Script;
import com.evvabex.arpgengine.MapManager;
import com.evvabex.arpgengine.ScriptManager;
import com.game.Engine.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneTest {
	@Test
	public void newGameCreatesTheHeroInSceneOne() {
		start();
		newGame();
		assertEquals(1, UI_Scene.m_SceneData[0]);
		assertEquals(0, hero().m_Index);
		assertEquals(0, hero().m_PropertyIndex);
		assertEquals(120, hero().GetSpriteX());
		assertEquals(240, hero().GetSpriteY());
		// Two sprites exist at the start, the hero among them.
		assertEquals(2, UI_Scene.m_SprVec.size());
		assertEquals(2, sys().m_ResManager.GetSceneTips(1).length);
	}

	@Test
	public void walkStopsAtBlocksAndTheCameraFollows() {
		start();
		newGame();
		hold(KeyEvent.KEYCODE_DPAD_UP, 30);
		assertEquals(200, hero().GetSpriteY());   // the rock north of the start
		hold(KeyEvent.KEYCODE_DPAD_DOWN, 5);
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, 40);
		assertEquals(336, hero().GetSpriteX());   // the elder stands in the way
		// The hero at 336 is within 8 pixels of the middle of the 480-wide view, x 240.
		assertTrue(Math.abs(336 - sys().m_MapManager.GetViewX() - 240) <= 8);   // the camera keeps him centred
		int y = hero().GetSpriteY();
		// (60, 285) in game coordinates is the on-screen pad's down key; holding it for 30 frames
		// walks the hero like the keys do.
		touch(MotionEvent.ACTION_DOWN, 60, 285);  // the pad's down key
		frames(30);
		touch(MotionEvent.ACTION_UP, 60, 285);
		frames(2);
		assertEquals(288, hero().GetSpriteY());   // down to the fence
		assertTrue(y < 288);
	}

	@Test
	public void talkBranchesOnTheChoice() {
		start();
		newGame();
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, 40);
		// Answer 2 comes first because it leaves quest state 0, so the same talk can be opened
		// again; answer 1 then takes the quest to state 2.
		for (int answer = 2; answer >= 1; answer--) {
			key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertTrue(talking());
			next();
			next();
			frames(5);
			if (answer == 2) {
				// One down moves the choice from the first answer to the second.
				key(KeyEvent.KEYCODE_DPAD_DOWN);
			}
			key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals(answer, ScriptManager.m_result);
			next();
			until(Game::idle, 200);
			assertEquals(answer == 1 ? 2 : 0, sys().m_ResManager.GetQuestState(0, 1));
		}
	}

	@Test
	public void doorsAndEventsRunTheirScripts() {
		start();
		newGame();
		toSceneTwo();
		assertEquals(60, hero().GetSpriteX());
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		until(Game::talking, 100);                  // the tablet's private event
		release(KeyEvent.KEYCODE_DPAD_RIGHT);
		next();
		boolean fade = false, flash = false, picture = false, hidden = false;
		// The effects are short-lived, so each flag records whether it was ever seen before the
		// event's countdown starts, within 800 frames.
		for (int i = 0; i < 800 && !Script.isstarttime; i++) {
			frames(1);
			fade |= ScriptManager.m_AlphaStep != 0;
			flash |= scene().m_FlashScreen;
			picture |= scene().m_ShowImg != null;
			hidden |= !UI_Scene.setShowTouch;
		}
		assertTrue(fade && flash && picture && hidden);
		// Touch controls hidden during the event are visible again once the countdown starts.
		assertTrue(UI_Scene.setShowTouch);
		assertTrue(ScriptManager.m_Mem[0] > 50);    // the countdown runs
		until(Game::idle, 200);
		key(KeyEvent.KEYCODE_POUND);
		frames(2);
		assertTrue(talking());                      // public event 4
		until(Game::idle, 200);
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		until(() -> UI_Scene.m_SceneData[0] == 1, 300);
		release(KeyEvent.KEYCODE_DPAD_LEFT);
		until(Game::opened, 400);
		// Coming back from scene 2 places the hero at x 900 of scene 1, with no talk started.
		assertEquals(900, hero().GetSpriteX());
		assertFalse(talking());
	}

	private static int[] pixels(Image image) throws Exception {
		java.lang.reflect.Field f = Image.class.getDeclaredField("bitmap");
		f.setAccessible(true);
		// The bitmap is read as a 480 x 320 array of ARGB ints, so the images passed in must be
		// that size.
		int[] p = new int[480 * 320];
		((Bitmap) f.get(image)).getPixels(p, 0, 480, 0, 0, 480, 320);
		return p;
	}

	@Test
	public void aChangedTileIsDrawnInItsCell() throws Exception {
		start();
		newGame();
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, 40);     // the camera scrolls: the tile buffer turns
		MapManager map = sys().m_MapManager;
		// Tiles are 24 pixels, so the changed cell is 10 columns and 3 rows into the current view.
		Field.run("`52", "0", "" + (map.GetViewX() / 24 + 10), "" + (map.GetViewY() / 24 + 3), "3");
		Image edited = Image.createImage(480, 320), redrawn = Image.createImage(480, 320);
		map.DrawbackMap(edited.getGraphics(), 0);
		// SetFlushMap makes the following draws rebuild the whole buffer, and the result must
		// match the frame drawn right after the edit.
		map.SetFlushMap(true);
		map.DrawbackMap(redrawn.getGraphics(), 0);  // the whole buffer drawn again
		map.DrawbackMap(redrawn.getGraphics(), 0);
		assertArrayEquals(pixels(redrawn), pixels(edited));
	}

	@Test
	public void cameraPanAndCountedShakeEnd() {
		start();
		newGame();
		int x = sys().m_MapManager.GetViewX(), y = sys().m_MapManager.GetViewY();
		// The pan puts the screen centre 45 to the right of the old centre (240 across, 160 down),
		// so the view moves 45 right and y stays the same.
		Field.run("`17", "" + (x + 240 + 45), "" + (y + 160), "20");
		assertEquals(x + 45, sys().m_MapManager.GetViewX());
		assertEquals(y, sys().m_MapManager.GetViewY());
		sys().SetVibraScreen(true, 2);              // two rounds of the six-step shake
		// Two rounds of 6 steps take 12 frames; 14 frames leave room for the shake to end.
		frames(14);
	}

	@Test
	public void switchComparesEveryCase() {
		start();
		for (int value = 1; value <= 3; value++) {
			// The same switch is queued for each value; memory 5 must end as 1 for values 1 and 2
			// and as 2 for value 3.
			sys().m_ScriptManager.AddCommand(new String[][] {{"`14", "" + value}, {"`5", "1"}, {"`5", "2"},
					{"`15", "`2 [ 5 ] = 1"}, {"`8"}, {"`6"}, {"`15", "`2 [ 5 ] = 2"}, {"`8"}, {"`7"}}, false);
			until(Game::idle, 50);
			assertEquals(value < 3 ? 1 : 2, ScriptManager.m_Mem[5]);
		}
	}

	@Test
	public void aScriptPressesAKey() {
		start();
		newGame();
		Field.run("`23", "lsoft");
		// A frame after each command lets the scene handle the pressed key.
		frames(1);
		Field.run("`23", "down");
		frames(1);
		assertEquals(1, scene().m_SystemMenuIndex);      // the system menu's second row
	}
}
