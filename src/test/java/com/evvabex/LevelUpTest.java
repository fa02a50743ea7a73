/*
 * Kills a one-HP wolf with the hero's EXP set close to the level-1 threshold and checks every
 * effect of the level rise. These are the level, leftover EXP, attack and HP gains, the skill
 * point, the effect's animation, the scene message and the next level achievement.
 */
package com.evvabex;

import static com.evvabex.Field.*;
import static com.evvabex.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.evvabex.Custom.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelUpTest {
	/**
	 * Reads the scene's newest message through private fields: the scene's m_MsgQueue, its Vector
	 * m_MsgQueues, and the last element's m_Decript text; an empty vector makes lastElement throw.
	 */
	private static String lastMessage() throws Exception {
		java.lang.reflect.Field q = scene().getClass().getDeclaredField("m_MsgQueue");
		q.setAccessible(true);
		Object queue = q.get(scene());
		java.lang.reflect.Field v = queue.getClass().getDeclaredField("m_MsgQueues");
		v.setAccessible(true);
		Object msg = ((java.util.Vector<?>) v.get(queue)).lastElement();
		java.lang.reflect.Field text = msg.getClass().getDeclaredField("m_Decript");
		text.setAccessible(true);
		return (String) text.get(msg);
	}

	/** A kill's experience passes the level table's 40 for level 1: the row's gains, a refill, the effect. */
	@Test
	public void experienceFromAKillRaisesTheLevel() throws Exception {
		enter();
		only(1);
		Sprite wolf = spr(1);
		run("`49", "1", "1", "0", "0", "1");                        // wolf HP 1
		run("`49", "0", "0", "1", "7", "30");                       // hero EXP 30
		place(wolf.GetSpriteX() - 40, wolf.GetSpriteY(), 1);
		run("`86", "10");
		// Attack and maximum HP are read before the kill, and the gains asserted below are
		// measured against them.
		int atk = hero().GetPropertyValue(2, false), hp = hero().GetPropertyValue(0, false);
		assertFalse(scene().m_ActorLvUp);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		until(() -> wolf.isDead, 200);
		release(KeyEvent.KEYCODE_DPAD_CENTER);
		// Property 9 is the level: 1 before the kill, 2 after.
		assertEquals(2, hero().GetPropertyValue(9, false));
		// The 30 set here plus the wolf's 20 make 50; the threshold 40 is taken off, leaving 10.
		assertEquals(30 + 20 - 40, hero().GetPropertyValue(7, false));
		assertEquals(atk + 2, hero().GetPropertyValue(2, false));
		assertEquals(hp + 20, hero().GetPropertyValue(0, true));  // raised and refilled
		assertEquals(1, hero().m_SkillPoint);
		// The effect animation must still be running, so this check comes straight after the kill.
		assertTrue(scene().m_ActorLvUp && !scene().m_LvUpEffect.GetAniPlayComplated());
		assertEquals("等级提升到：2级！", lastMessage());
		assertTrue(sys().m_ResManager.GetAchievementState(2, 1)); // 小有所成, the level chain's next tier
	}
}
