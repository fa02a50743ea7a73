/*
 * Helpers for tests played in scene 2. enter() boots the program and walks into the field; the
 * other helpers find sprites, queue script commands, move the hero, thin out the monsters and read
 * texts and counts. run() is the path every command helper takes, and it waits for idle, so each
 * helper returns with its command finished.
 */
package com.evvabex;

import static com.evvabex.Game.*;

import android.view.KeyEvent;

import com.evvabex.Custom.Sprite;
import com.evvabex.Custom.UI_Scene;
import com.evvabex.arpgengine.TextManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Scene 2 (the field) of the shipped data: monsters 1, 2 (wolves, fight_1), 3 (archer, fight_2),
 * 5 (boss, fight_3), 7 (boar, fight_4), the patrol 4 (serial), the rabbit 10 (auto) and the master 8
 * at the gate, who teaches the skills and gives the starting kit.
 */
public class Field {
	/**
	 * The sprite indices that only() can take out; sprites not listed here always stay.
	 */
	static final int[] MONSTERS = {1, 2, 3, 5, 7};

	/** From the program's start into the field, past the master's lesson. */
	public static void enter() {
		start();
		newGame();
		toSceneTwo();
		// Six frames of right reach the master; fire starts his talk, whose single page is closed
		// before waiting for idle.
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, 6);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		until(Game::talking, 20);
		next();
		until(Game::idle, 300);
	}

	public static Sprite spr(int index) {
		for (Object o : UI_Scene.m_SprVec) {
			if (((Sprite) o).m_Index == index) {
				return (Sprite) o;
			}
		}
		// Null when no sprite in the vector carries that index.
		return null;
	}

	/** Runs one script command as a talk or an event would, until the script is done. */
	public static void run(String... command) {
		sys().m_ScriptManager.AddCommand(new String[][] {command}, false);
		until(Game::idle, 300);
	}

	/** The hero moved to (x, y) with animation ani ("`41"), the camera on him ("`38"). */
	public static void place(int x, int y, int ani) {
		run("`41", "0", "" + x, "" + y, "" + ani);
		run("`38", "0");
	}

	/** Leaves every monster but these out of the scene ("`72"). */
	public static void only(int... keep) {
		List<String> cmd = new ArrayList<>();
		cmd.add("`72");
		for (int m : MONSTERS) {
			boolean kept = false;
			for (int k : keep) {
				kept |= k == m;
			}
			if (!kept) {
				cmd.add("" + m);
			}
		}
		// For example, only(1) sends "`72", "2", "3", "5", "7".
		run(cmd.toArray(new String[0]));
	}

	/** The text of the open text box or info popup. */
	public static String text() {
		try {
			java.lang.reflect.Field f = TextManager.class.getDeclaredField("m_CurrentStr");
			f.setAccessible(true);
			Object s = f.get(sys().m_TextManager);
			// Gives an empty string while no text box is open, so a string left from an earlier
			// popup is never returned.
			return talking() && s != null ? s.toString() : "";
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static int hp(Sprite s) {
		// True reads the current HP; false gives the maximum, which level-ups raise.
		return s.GetPropertyValue(0, true);
	}

	public static int count(int item) {
		return sys().m_ResManager.GetItemCount(item);
	}
}
