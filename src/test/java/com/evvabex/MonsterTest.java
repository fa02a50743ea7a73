/*
 * Watches each monster control type in the field act in its own way; the second test checks the
 * rewards of a kill and the monster's return. In the first test, only() narrows the scene to one
 * monster at a time, so bullets, charges and magic can come only from the monster under test. The
 * hero is placed at a set distance before each wait, and the seeded rolls from start() keep these
 * waits repeatable.
 */
package com.evvabex;

import static com.evvabex.Field.*;
import static com.evvabex.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.evvabex.Custom.Magic;
import com.evvabex.Custom.Sprite;
import com.evvabex.Custom.UI_Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.TreeSet;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonsterTest {
	private static boolean casts(int magic) {
		// True when some magic in the scene has target type 0 and the given index.
		for (Object o : scene().m_MagicVec) {
			Magic m = (Magic) o;
			if (m.GetTargetType() == 0 && m.GetMagicData().m_magicIndex == magic) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void eachControlKindActsItsWay() {
		enter();
		TreeSet<Integer> kinds = new TreeSet<>();
		for (Object o : UI_Scene.m_SprVec) {
			kinds.add(((Sprite) o).m_ControlType);
		}
		// All eight control types from 0 to 7 appear among the scene's sprites.
		assertEquals("[0, 1, 2, 3, 4, 5, 6, 7]", kinds.toString());
		Sprite patrol = spr(4), rabbit = spr(10), archer = spr(3), boar = spr(7), boss = spr(5);
		// The patrol's action pointer reaching the list's length marks the end of its first run,
		// before it is queued again.
		until(() -> patrol.m_ActionPoint == patrol.m_Action.length, 200);   // its beat as the field opened
		run("`45", "1", "4");                                      // and again
		int far = 0, rx = rabbit.GetSpriteX(), ry = rabbit.GetSpriteY();
		// Over 200 frames the farthest x is kept, because the patrol comes back before the loop
		// ends.
		for (int i = 0; i < 200; i++) {
			frames(1);
			far = Math.max(far, patrol.GetSpriteX());
		}
		assertEquals(270, far);
		// After going as far as 270, the patrol ends back at 150 with animation 2.
		assertEquals(150, patrol.GetSpriteX());
		assertEquals(2, patrol.GetSpriteCurAni());
		assertTrue(rabbit.GetSpriteX() != rx || rabbit.GetSpriteY() != ry);   // it wandered

		only(3);
		place(archer.GetSpriteX() - 120, archer.GetSpriteY(), 1);
		until(() -> scene().m_BulletVec.size() > 0, 200);         // fight_2 keeps away and shoots
		// More than 48 pixels between them shows the archer kept its distance while shooting.
		assertTrue(Math.abs(archer.GetSpriteX() - hero().GetSpriteX()) > 48);

		only(7);
		place(boar.GetSpriteX() - 110, boar.GetSpriteY(), 1);
		until(() -> boar.isCharge, 100);                          // fight_4 charges along the row
		// The x at the start of the charge; the charge must cover at least 40 pixels.
		int bx = boar.GetSpriteX();
		until(() -> !boar.isCharge, 100);
		assertTrue(Math.abs(boar.GetSpriteX() - bx) >= 40);

		only(5);
		place(boss.GetSpriteX() - 300, boss.GetSpriteY(), 1);     // out of its reach: it keeps its schedule
		until(() -> casts(11), 200);                              // fight_3: magic 11 after 60 frames ("`50")
		until(() -> casts(12), 200);                              // then 12 after 90
		String[] table = new String[52];                          // a full table: 25 pairs
		table[0] = "`50";
		table[1] = "5";
		// The loop fills 25 pairs from index 2 to 51, each pair "1", "11".
		for (int i = 2; i < 52; i += 2) {
			table[i] = "1";
			table[i + 1] = "11";
		}
		run(table);
		// With 25 pairs the skill index runs from 0 to 24, so reaching 24 and then 1 shows it
		// passed the end and wrapped; 3000 frames leave time for the whole table.
		until(() -> boss.m_SkillIndex == 24, 3000);
		until(() -> boss.m_SkillIndex == 1, 300);                 // past the last pair, round again
		run("`36", "20", "shade", "" + (hero().GetSpriteX() + 60), "" + hero().GetSpriteY(), "3", "2", "0",
				"fight_1", "1", "-1", "0");                       // a uni-animated fighter
		frames(2);                                                // draws its HP bar
	}

	@Test
	public void killsPayAndMonstersComeBack() {
		enter();
		only(1);
		Sprite wolf = spr(1);
		run("`49", "1", "1", "0", "0", "1");                        // wolf HP 1
		// Money and EXP are read before the kill, so the 15 and 20 it pays can be checked.
		int money = hero().GetPropertyValue(8, false), exp = hero().GetPropertyValue(7, false);
		place(wolf.GetSpriteX() - 40, wolf.GetSpriteY(), 1);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		until(() -> wolf.isDead, 200);
		release(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(money + 15, hero().GetPropertyValue(8, false));
		assertEquals(exp + 20, hero().GetPropertyValue(7, false));
		int drops = scene().m_GetItemVec.size(), potions = count(0) + count(1);
		assertTrue(drops >= 1);                                    // the money bag, maybe potions
		until(() -> scene().m_GetItemVec.isEmpty(), 100);          // they fly to the hero
		// One drop is the money bag and the rest are potions of item 0 or 1, so the potion total
		// grows by drops - 1.
		assertEquals(potions + drops - 1, count(0) + count(1));
		until(() -> !wolf.isDead, 160);                            // respawn after 150 frames
		// The wolf is back at x 720 with HP 40, although the test had set its HP to 1.
		assertEquals(720, wolf.GetSpriteX());
		assertEquals(40, hp(wolf));
	}
}
