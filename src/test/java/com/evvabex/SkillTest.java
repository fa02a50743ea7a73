/*
 * Game-level Robolectric tests of the hero's skills. Each test enters a level, sets up a wolf
 * through script commands, places the hero beside it and presses hot keys. A cast is detected by
 * the scene's magic list growing. Results are read back from the hero's properties, the wolf's
 * animation and the message on screen, and every step sees the state only after the frames it ran.
 */
package com.evvabex;

import static com.evvabex.Field.*;
import static com.evvabex.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.evvabex.Custom.Magic;
import com.evvabex.Custom.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkillTest {
	/**
	 * Reads property 1 of the hero with the true flag; the assertions below treat it as the
	 * current MP.
	 */
	private static int mp() {
		return hero().GetPropertyValue(1, true);
	}

	/** Holds a hot key and returns the magic it cast (null if none), once its cooldown has passed. */
	private static Magic cast(int key) {
		// Sixty frames first let the cooldown of a skill cast just before run out, so calls made
		// back to back each get a fresh press.
		frames(60);
		// The size is taken right before the key, so magic still alive from an earlier cast isn't
		// mistaken for this one.
		int n = scene().m_MagicVec.size();
		hold(key, 2);
		// Only a list that grew counts as a cast, and the newest entry is its last element.
		return scene().m_MagicVec.size() > n ? (Magic) scene().m_MagicVec.lastElement() : null;
	}

	@Test
	public void hotKeysCastLearnedSkillsForMp() {
		enter();
		assertEquals(10, hero().GetPropertyValue(3, false));       // the passive 金刚体: DEF 5 + 5
		assertEquals(140, hero().GetPropertyValue(0, false));      // and HP 120 + 20
		only(1);
		Sprite wolf = spr(1);
		run("`49", "1", "0", "0", "0", "400");                  // a tougher wolf: HP 400
		run("`49", "1", "1", "0", "0", "400");
		// The hero stands 90 pixels to the wolf's left on the same row, in the fireball's path.
		place(wolf.GetSpriteX() - 90, wolf.GetSpriteY(), 1);
		int hp = hp(wolf);
		Magic fire = cast(KeyEvent.KEYCODE_1);                     // type 1: a fireball from the hero
		assertEquals(1, fire.GetMagicData().m_magictype);
		assertEquals(30, mp());
		assertTrue(hero().m_MagicCoolDown[0] > 0);
		frames(20);
		// Each hit takes 30, or 60 when doubled, so the loss must be a non-zero multiple of 30.
		assertTrue((hp - hp(wolf)) % 30 == 0 && hp(wolf) < hp);    // 20 + ATK 12 - DEF 2, maybe doubled
		run("`49", "0", "0", "0", "5", "200");                     // the wolf's blows miss now: none cuts the move short
		assertEquals(null, cast(KeyEvent.KEYCODE_3));               // type 2: the hero's own move
		assertTrue(hero().isKongFu && hero().GetSpriteCurAni() == 37);
		// The move cost 15: MP went from 30 to 15.
		assertEquals(15, mp());
		Magic thunder = cast(KeyEvent.KEYCODE_7);                  // type 3, MP 25: an MP potion first
		assertEquals(3, thunder.GetMagicData().m_magictype);
		assertEquals(1, count(1));
		// MP ends where it began, at 15, so the potion made up the 25 the spell took.
		assertEquals(15, mp());
		// Unlike the fireball, which starts at the hero, the thunder appears 240 pixels into the
		// current view.
		assertEquals(sys().m_MapManager.GetViewX() + 240, thunder.GetMagicAni().GetX());
		run("`58", "1", "-1");
		run("`49", "0", "1", "0", "1", "0");                        // MP 0, no potion left
		assertEquals(null, cast(KeyEvent.KEYCODE_1));
		assertEquals("魔力不够", text());
		until(Game::idle, 200);
		assertEquals(32, cast(KeyEvent.KEYCODE_0).GetMagicData().m_magicanimate);   // the ultimate's charge
		assertEquals(0, hero().zeroMagicnum);
		// With zeroMagicnum at 0 after the charge, a second press casts nothing and shows the
		// offer message instead.
		assertEquals(null, cast(KeyEvent.KEYCODE_0));
		assertTrue(text().startsWith("想获得龙腾九天"));
	}

	@Test
	public void aSpellMakesAMonsterOnItsWayFlinch() {
		enter();
		only(1);
		Sprite wolf = spr(1);
		place(wolf.GetSpriteX() - 90, wolf.GetSpriteY(), 1);
		int hp = hp(wolf);
		// The key is pressed at once rather than through cast(), which would wait 60 frames first,
		// so the fireball lands while the wolf is still closing in.
		hold(KeyEvent.KEYCODE_1, 2);                               // a fireball at once
		// Waits up to 40 frames for the first damage, then checks the wolf's animation on that
		// same frame.
		until(() -> hp(wolf) < hp, 40);
		assertEquals(15, wolf.GetSpriteCurAni());                  // the wolf, not yet striking, flinches
	}
}
