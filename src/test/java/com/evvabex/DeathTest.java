/*
 * Brings the hero to HP 1 beside the only wolf three times and checks what each fatal hit leads
 * to. First a potion is used automatically, then, with potions gone, a free revive follows, then
 * after the guard's command a real death returns to the title. The order matters, since each stage
 * uses up what the earlier one left.
 */
package com.evvabex;

import static com.evvabex.Field.*;
import static com.evvabex.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvabex.Custom.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeathTest {
	/** The hero at HP 1 next to the wolf until its next hit lands. */
	private static void hitAtOneHp() {
		Sprite wolf = spr(1);
		// Standing 40 to the wolf's left keeps the hero in its reach; the wait ends on the first
		// HP change or death, within 400 frames.
		place(wolf.GetSpriteX() - 40, wolf.GetSpriteY(), 1);
		run("`86", "1");
		until(() -> hp(hero()) != 1 || hero().isDead, 400);
	}

	@Test
	public void potionsThenAFreeReviveThenTheArmedSmsReviveEndsAtTheTitle() {
		enter();
		only(1);
		hitAtOneHp();
		assertEquals(50, hp(hero()));                               // one 回春丹 brought him past a third
		assertEquals(2, count(0));
		// Takes away the two 回春丹 left, so the next fatal hit finds no potion to use.
		run("`58", "0", "-2");
		hitAtOneHp();
		assertEquals(140, hp(hero()));                              // none left: a free revive
		assertFalse(hero().isDead);
		run("`93");                                                 // the guard's words arm the SMS revive
		hitAtOneHp();                                               // dead; point 6 ends unpaid
		assertTrue(hero().isDead);
		// With the offer unpaid, the program returns to the title UI with system state 4.
		until(() -> "UI_0".equals(sys().m_UIManager.GetCurrentUIName()) && sys().m_SystemCurState == 4, 400);
	}
}
