/*
 * Tests of start-up and the title screen. The first checks values that only the boot's file
 * loading and start scripts set. The second walks the seven-row title menu by keys and taps,
 * opening each page and leaving it again. The third drives an animation manager directly to its
 * end and checks that a missing sprite file fails as soon as it is loaded.
 */
package com.evvabex;

import static com.evvabex.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.evvabex.Custom.UI_Scene;
import com.evvabex.Custom.UI_Title;
import com.evvabex.Extend.Define;
import com.evvabex.arpgengine.AniManager;
import com.evvabex.arpgengine.SysManager;
import com.evvabex.arpgengine.UniAniManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleTest {
	@Test
	public void bootLoadsEveryFileAndRunsTheStartScripts() {
		start();
		// After boot the title, UI_0, is the current UI.
		assertEquals("UI_0", sys().m_UIManager.GetCurrentUIName());
		// The level cap and the sprite-to-image mapping each come from data read during boot.
		assertEquals(10, Define.MAXLEVEL);
		assertEquals("hero", SysManager.GetMappingSp2ToPng("10"));
		// the last of the in-game art UI_Scene loads in one go: the hit effect's two frames
		assertEquals(2, UI_Scene.m_HitEffect_MaxFrame);
		// public event 3 set five system-menu rows, event 1 the loading tips
		assertEquals(5, UI_Scene.SYSTEMCOUNT);
		assertEquals(4, SysManager.m_LoadingTips.length);
	}

	@Test
	public void menuMovesAndOpensItsPages() {
		start();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(UI_Title.UI_MENU, title().m_MenuAni.getCurrentAni());
		key(KeyEvent.KEYCODE_DPAD_UP);
		// Up from the first row wraps to the last, index 6, so the menu has seven rows; the steps
		// below count on from here.
		assertEquals(6, title().m_SystemMenuIndex);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Down twice goes from 6 to 0 (wrapping) and then to 1, the load page.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(UI_Title.UI_LOADGAME, title().m_MenuAni.getCurrentAni());
		assertEquals("无存档", scene().m_RmsDateInfo[0]);
		// A tap near the bottom-right corner returns to the menu, which keeps its row.
		tap(450, 305);
		assertEquals(UI_Title.UI_MENU, title().m_MenuAni.getCurrentAni());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Rows 1 to 3: the music page.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(UI_Title.UI_MUSIC, title().m_MenuAni.getCurrentAni());
		tap(450, 300);
		// The tap on this page turned the sound off.
		assertTrue(sys().m_MediaManager.GetMute());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Row 4 opens help.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertNotNull(title().m_help);
		tap(440, 305);
		// Help closes over the next frames, not at the tap itself.
		frames(2);
		assertNull(title().m_help);
		// Up twice from row 4 is row 2.
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_CENTER);          // more games: the billing library's page
		assertNotNull(ShadowToast.getLatestToast());
		// Up three times goes 2, 1, 0 and wraps to 6, the last row.
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_CENTER);          // exit: its confirm dialog
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aSingleSpriteAnimationPlaysAndAMissingOneFailsAtLoad() {
		start();
		UniAniManager single = new UniAniManager("10");   // the hero's sprite file, no unite file
		single.SetWhitchAniPlayTimes(1, 1, 0);
		// Capped at 100 rounds, so an animation that never finishes fails the test instead of
		// hanging; each round advances the frame and then applies the play count.
		for (int i = 0; !single.GetAniPlayComplated(); i++) {
			assertTrue(i < 100);
			single.Update();
			single.UpdateSetAniPlayTimes();
		}
		// Once the play count set above is used up, animation 0 is current.
		assertEquals(0, single.GetCurrentAni());
		// The portrait file 9 isn't there, and the constructor throws instead of giving an empty
		// manager.
		assertThrows(RuntimeException.class, () -> new AniManager("/protrait/9.sp2", "/protrait/9"));
	}
}
