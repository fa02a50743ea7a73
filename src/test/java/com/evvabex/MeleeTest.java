/*
 * Holds fire next to a 400-HP wolf and watches frame by frame until all four combo animations have
 * appeared, checking each damage against its stage's formula. It then checks that the combo
 * counter counted and that the hero moved forward.
 */
package com.evvabex;

import static com.evvabex.Field.*;
import static com.evvabex.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.evvabex.Custom.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.TreeSet;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeleeTest {
	/** Held fire runs the four combo stages; each hit deals its stage's formula (ATK 12, wolf DEF 2). */
	@Test
	public void comboStagesHitThroughTheirFormulas() {
		enter();
		only(1);
		Sprite wolf = spr(1);
		run("`49", "1", "0", "0", "0", "400");                  // a tougher wolf: HP 400
		run("`49", "1", "1", "0", "0", "400");
		run("`49", "0", "0", "0", "4", "200");                  // HIT 200: no misses
		place(wolf.GetSpriteX() - 40, wolf.GetSpriteY(), 1);
		int x = hero().GetSpriteX();
		// Indexed by m_ActPhaseIndex, with slot 0 unused; with ATK 12 and DEF 2 the stages give
		// 10, 12, 14 and 22 (integer division: 144 / 10 = 14, 168 / 10 = 16).
		int[] formula = {0, 12 - 2, 12 * 12 / 10 - 2, 12 * 14 / 10 - 2, 12 * 2 - 2};
		TreeSet<Integer> stages = new TreeSet<>();
		int hits = 0, hp = hp(wolf);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		for (int i = 0; i < 400 && stages.size() < 4; i++) {
			frames(1);
			int ani = hero().GetSpriteCurAni();
			// Animations 24 to 27 are the four stages, stored as 1 to 4.
			if (ani >= 24 && ani <= 27) {
				stages.add(ani - 23);
			}
			if (hp(wolf) != hp) {
				int dmg = hp - hp(wolf), d = formula[hero().m_ActPhaseIndex];
				// Either the formula's value or twice it passes.
				assertTrue(dmg + " at stage " + hero().m_ActPhaseIndex, dmg == d || dmg == 2 * d);
				assertTrue(scene().StateNum.size() > 0);          // the damage number
				hp = hp(wolf);
				hits++;
			}
		}
		release(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(4, stages.size());
		assertTrue(hits >= 3 && scene().m_ComboCount >= 3);     // the combo counter
		assertTrue(hero().GetSpriteX() > x);                      // the stages lunge
	}
}
