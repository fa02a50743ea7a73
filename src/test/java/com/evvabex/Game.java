/*
 * Boots the game under Robolectric and advances it frame by frame: each frame is a Process call on
 * the engine's Manager followed by a draw onto an off-screen 480 x 320 canvas. Keys go to the
 * activity and touches to the Manager between frames, so their effect shows only after frames()
 * runs. until() is how tests wait, and it fails with an AssertionError when a condition takes too
 * long. The accessors read the live statics of the single running program.
 */
package com.evvabex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evvabex.Custom.Sprite;
import com.evvabex.Custom.UI_Scene;
import com.evvabex.Custom.UI_Title;
import com.evvabex.Other.Instance;
import com.evvabex.arpgengine.EffectMananger;
import com.evvabex.arpgengine.SysManager;
import com.evvabex.arpgengine.ToolsManager;
import com.game.Engine.Manager;
import com.game.Engine.Midlet;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * The program, started as the launcher starts it and stepped one frame at a time as Draw2DThread
 * steps it (Process, then draw), with keys and taps sent through the activity and the view.
 * Tests run it with GameRunner, which gives each test a fresh program.
 */
public class Game {
	/**
	 * The controller of the running activity; press and release dispatch through it, so start()
	 * must run first.
	 */
	public static ActivityController<Midlet> activity;
	private static Canvas canvas;

	/** Starts the program and runs it until the title screen waits for a key. */
	public static SysManager start() {
		try {   // the rolls (hit, dodge, critical, drops, wandering) follow one seed, so that a run repeats
			java.lang.reflect.Field random = ToolsManager.class.getDeclaredField("m_Random");
			random.setAccessible(true);
			// The static generator is replaced before the activity is built, so every roll from
			// the first frame on comes from seed 1.
			random.set(null, new Random(1));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// Every media source gets an empty MediaInfo, because ShadowMediaPlayer refuses data
		// sources it has no information for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		activity = Robolectric.buildActivity(Midlet.class).setup();
		// The canvas matches the 480 x 320 screen that the taps and view coordinates assume.
		canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		// The title is ready once system state 4 is reached and its menu animation shows
		// UI_LOGOBACK, within 400 frames.
		until(() -> sys() != null && sys().m_SystemCurState == 4 && title().m_MenuAni != null
				&& title().m_MenuAni.getCurrentAni() == UI_Title.UI_LOGOBACK, 400);
		return sys();
	}

	/** From the title: new game in the first slot, run until scene 1 has opened. */
	public static void newGame() {
		// Three fire presses go from the title through its menus to a new game in slot one.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		until(Game::opened, 400);
	}

	/** The scene is on and its opening transition is over. */
	public static boolean opened() {
		return sys().m_SystemCurState == 4 && scene().m_OpenScene && EffectMananger.IsDrawJalousieComplate();
	}

	public static SysManager sys() {
		return Instance.Smanger;
	}

	public static UI_Title title() {
		return (UI_Title) sys().m_UIManager.GetUI("UI_0");
	}

	public static UI_Scene scene() {
		return (UI_Scene) sys().m_UIManager.GetUI("UI_1");
	}

	public static Sprite hero() {
		// Element 0 of the sprite vector is taken as the hero.
		return (Sprite) UI_Scene.m_SprVec.elementAt(0);
	}

	public static boolean talking() {
		return !sys().m_TextManager.isEmpty();
	}

	/** No text box open and no script running. */
	public static boolean idle() {
		return !talking() && sys().m_ScriptManager.GetScriptIsNull();
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			Midlet.m_Manager.Process();
			Midlet.m_Manager.draw(canvas);
		}
	}

	/** Steps frames until cond holds; fails after max frames. */
	public static void until(BooleanSupplier cond, int max) {
		// The condition is checked before each frame, so one that already holds costs no frame;
		// with max 20, at most 20 frames run before the failure.
		for (int i = 0; !cond.getAsBoolean(); i++) {
			if (i == max) {
				throw new AssertionError("not reached in " + max + " frames");
			}
			frames(1);
		}
	}

	public static void press(int keyCode) {
		activity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	public static void release(int keyCode) {
		activity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Holds the key for n frames, then lets it go. */
	public static void hold(int keyCode, int n) {
		press(keyCode);
		frames(n);
		release(keyCode);
		// Two more frames let the engine see the release before the caller acts.
		frames(2);
	}

	/** A press and its release within one frame. */
	public static void key(int keyCode) {
		press(keyCode);
		// Both events are dispatched before any frame runs; the two frames after let the game
		// process the press and the release.
		release(keyCode);
		frames(2);
	}

	/** Presses fire on a text box once its page is shown. */
	public static void next() {
		// The 60 frames give a text page time to finish showing before fire turns it.
		frames(60);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** A tap at (x, y) of the 480 x 320 game screen. */
	public static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	public static void touch(int action, int x, int y) {
		Manager m = Midlet.m_Manager;
		// Game coordinates are scaled to the view's physical size; for example, x 240 becomes 480
		// on a 960-pixel-wide view.
		float sx = m.getPhysicalResolutionWidth() / 480f, sy = m.getPhysicalResolutionHeight() / 320f;
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x * sx, y * sy, 0);
		m.dispatchTouchEvent(e);
		e.recycle();
	}

	/** From the start of scene 1: right to the elder, down to the fence, right through the east exit. */
	public static void toSceneTwo() {
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, 40);
		hold(KeyEvent.KEYCODE_DPAD_DOWN, 10);
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Right stays held until the jalousie transition starts, which shows the exit was reached;
		// then the helper waits for scene 2 to open.
		until(() -> !EffectMananger.IsDrawJalousieComplate(), 200);
		release(KeyEvent.KEYCODE_DPAD_RIGHT);
		until(() -> UI_Scene.m_SceneData[0] == 2 && opened(), 400);
	}

	/** The system menu (top-left button), then row n chosen with the keys. */
	public static void systemMenu(int n) {
		// (20, 15) is the top-left button in game coordinates; n downs choose row n, counting from
		// 0.
		tap(20, 15);
		for (int i = 0; i < n; i++) {
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		key(KeyEvent.KEYCODE_DPAD_CENTER);
	}
}
