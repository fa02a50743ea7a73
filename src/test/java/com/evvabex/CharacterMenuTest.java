/*
 * Drives the right-soft-key character menus with D-pad key sequences through the Game and Field
 * helpers. It then checks the hero's money, items, equipment, skills, achievements and quest state
 * against prices and rewards worked out by hand. Each test starts from enter(), so every key
 * sequence assumes the menu position right after the field opens. Popups are read with said() or
 * unpaid(), which wait for the text box and then for idle, so the next key always reaches the menu
 * rather than a dialog.
 */
package com.evvabex;

import static com.evvabex.Field.*;
import static com.evvabex.Game.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.evvabex.Custom.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The character menus (right soft key): 1 status, 2 skills, 3 bag, 4 achievements, 5 shop, 6 quests. */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CharacterMenuTest {
	/**
	 * Key codes named after the phone keys the menus read; BACK is the right soft key, which both
	 * opens the character menu and steps out of submenus.
	 */
	static final int FIRE = KeyEvent.KEYCODE_DPAD_CENTER, UP = KeyEvent.KEYCODE_DPAD_UP,
			DOWN = KeyEvent.KEYCODE_DPAD_DOWN, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
			RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, BACK = KeyEvent.KEYCODE_SOFT_RIGHT;

	private static void keys(int... codes) {
		for (int c : codes) {
			key(c);
		}
	}

	/** The popup's text, then the popup closed. */
	private static String said() {
		// Waits at most 20 frames for the popup, then up to 200 for it and any script to close, so
		// the caller's next key reaches the menu.
		until(Game::talking, 20);
		String s = text();
		until(Game::idle, 200);
		return s;
	}

	/** An SMS offer: "缺少短信字段：n号。" (closed with fire), then the refusal's popup. */
	private static String unpaid(int point) {
		until(Game::talking, 20);
		// The first character of the shown text is skipped before comparing; the rest must name
		// the same point number the caller passes.
		assertEquals("缺少短信字段：" + point + "号。", text().substring(1));
		// Fire closes the offer, which leads to the refusal popup that said() then returns.
		next();
		return said();
	}

	private static int money() {
		// Property 8 is the money that shop, refine and gamble prices are taken from.
		return hero().GetPropertyValue(8, false);
	}

	@Test
	public void shopAndBag() {
		enter();
		keys(BACK);
		assertEquals(1, scene().m_CurrentMenuState);                // status
		keys(RIGHT, RIGHT, RIGHT, RIGHT, FIRE);                      // shop, list 1 (armour)
		keys(FIRE, FIRE, FIRE);                                      // 布甲 x 1
		keys(RIGHT, FIRE, FIRE);                                     // 精钢甲 x 1
		// One 布甲 at 60 and one 精钢甲 at 200 from the starting 1000 leave 740.
		assertEquals(1000 - 60 - 200, money());
		keys(FIRE, RIGHT, RIGHT, RIGHT, FIRE);                       // 精钢甲 x 4: money short
		assertEquals("金钱不足。", unpaid(2));
		// The refused purchase takes nothing, so the money is still 740.
		assertEquals(740, money());
		keys(BACK, BACK, DOWN, DOWN, FIRE, RIGHT, RIGHT, FIRE, LEFT, FIRE);   // list 3: 止血草 x 99 (1 each)
		// 99 herbs at 1 each give 740 - 99 = 641; the next press is refused by the item limit and
		// costs nothing.
		assertEquals(99, count(2));
		assertEquals(641, money());
		key(FIRE);
		assertEquals("已达物品上限。", said());

		keys(BACK, BACK, LEFT, LEFT, FIRE, RIGHT);                   // bag, weapons: 铁剑
		keys(FIRE, FIRE, FIRE);                                      // refine, sure: 5 x 40
		assertEquals("升级成功！武器附加效果提升！", said());
		assertEquals(1, count(7));
		// Refining costs 5 x 40 = 200, so 641 - 200 = 441, and item 7 now counts 1.
		assertEquals(441, money());
		keys(DOWN, FIRE);                                            // gamble: 80, 铁剑+2 or a failure
		String gamble = said();
		// Either outcome passes: one item 8, or the failure text; the 80 is paid both ways, giving
		// 441 - 80 = 361.
		assertTrue(gamble, count(8) == 1 || gamble.equals("升级失败！"));
		assertEquals(361, money());
		until(Game::idle, 200);
		int weapon = count(8) == 1 ? 8 : 7, atk = hero().GetPropertyValue(2, false);
		// After a gamble the submenu may still be in state 4, which needs BACK instead of FIRE
		// before the same path reaches the equip command.
		keys(scene().m_ItemSubState == 4 ? BACK : FIRE, DOWN, FIRE, FIRE);   // equip it
		assertEquals(weapon, hero().m_EquipItem[0]);
		assertEquals(weapon == 8 ? 14 : 13, hero().m_ChangeWeaponIndex);     // the drawn weapon part
		// The attack gain follows the weapon that ended up equipped: 15 for item 8, 10 for item 7.
		assertEquals(atk + (weapon == 8 ? 15 : 10), hero().GetPropertyValue(2, false));

		keys(LEFT, DOWN, FIRE, FIRE, FIRE, FIRE);                    // armour: wear 布甲
		assertEquals(3, hero().m_EquipItem[1]);
		assertEquals(14, hero().GetPropertyValue(3, false));
		keys(FIRE, FIRE, FIRE);                                      // 精钢甲 needs level 3
		assertEquals("等级不足无法装备", said());
		// The level check refuses 精钢甲 and leaves slot 1 holding item 3.
		assertEquals(3, hero().m_EquipItem[1]);

		run("`86");
		keys(BACK, BACK, DOWN, DOWN, FIRE, FIRE, FIRE);              // drugs: 回春丹 at full HP
		assertEquals("生命已满！", said());
		run("`86", "50");
		key(FIRE);
		assertEquals(100, hp(hero()));
		assertEquals(2, count(0));
		// Selling pays a quarter of the price: 20 / 4 = 5, taking money from 361 to 366.
		keys(FIRE, DOWN, FIRE, FIRE);                                // sell one: 20 / 4
		assertEquals("得到金钱：5", said());
		assertEquals(1, count(0));
		assertEquals(366, money());
	}

	@Test
	public void skillsAchievementsAndQuests() {
		enter();
		keys(BACK, RIGHT, FIRE, FIRE, FIRE);                         // skills: upgrade 火球术 with no point
		// With no points, the upgrade turns into the point 5 offer; once that is refused, the
		// skill stays at level 1.
		assertEquals("至情之心不足。", unpaid(5));
		assertEquals(1, hero().m_Skill[0]);
		run("`78", "1", "2");
		keys(FIRE, FIRE);                                            // 1 point: 火球术 2/3
		assertEquals("成就融会贯通达成！", said());                    // (points spent: the next tier)
		assertEquals(2, hero().m_Skill[0]);
		keys(DOWN, DOWN, DOWN, FIRE, FIRE);                          // 2 points: the passive 金刚体 2/3
		said();
		assertEquals(8, hero().m_Skill[3]);
		assertEquals(5 + 10, hero().GetPropertyValue(3, false));     // its bonus re-applied
		// One point for 火球术 and two for 金刚体 use up all three, leaving 0.
		assertEquals(0, hero().m_SkillPoint);

		keys(BACK, RIGHT, RIGHT, DOWN, RIGHT, RIGHT, RIGHT, FIRE, FIRE);   // achievements: wear slot 4
		assertEquals("装备成功！", said());                           // 融会贯通, reached by the points spent
		assertEquals(6, hero().m_EquipItem[4]);
		keys(RIGHT, FIRE, FIRE);                                     // slot 5: 初战告捷, not reached
		assertEquals("尚未获得不可装备", said());
		assertEquals(6, hero().m_EquipItem[4]);

		run("`66", "0", "2");                                        // main quest 0 under way
		keys(BACK, RIGHT, RIGHT, FIRE, FIRE, FIRE, FIRE);            // quests: main quest 0, view
		assertNotNull(scene().m_help);
		hold(BACK, 2);                                               // held, the soft key closes it
		assertNull(scene().m_help);
		keys(BACK, BACK, BACK, BACK);
		assertEquals(0, scene().m_CurrentLogicState);
		key(KeyEvent.KEYCODE_STAR);                                  // its hint
		assertNotNull(scene().m_help);
		hold(BACK, 2);                                               // held, the soft key closes it
		assertNull(scene().m_help);

		Sprite hunter = spr(9);                                      // the hunter gives side quest 0
		sys().m_ScriptManager.AddCommand(hunter.m_Command, false);
		next();
		until(Game::idle, 200);
		// The hunter's command is queued directly, as talking to him would queue it; once its page
		// is closed, side quest 0 reads state 2.
		assertEquals(2, sys().m_ResManager.GetQuestState(0, 2));
		only(1);
		Sprite wolf = spr(1);
		run("`49", "1", "1", "0", "0", "1");
		place(wolf.GetSpriteX() - 40, wolf.GetSpriteY(), 1);
		press(FIRE);
		until(() -> wolf.isDead, 200);
		release(FIRE);
		assertEquals(1, ((int[][]) sys().m_ResManager.GetQuestData(2, 0, 7))[0][3]);   // 1 of 3 wolves
		until(Game::idle, 200);
		int m = money(), exp = hero().GetPropertyValue(7, false), potions = count(0);
		keys(BACK, LEFT, FIRE, DOWN, FIRE, FIRE, FIRE);              // quests, side: pay 150 to finish
		assertEquals(4, sys().m_ResManager.GetQuestState(0, 2));
		// Paying 150 and receiving the quest's 100 nets -50 against the money read just before.
		assertEquals(m - 150 + 100, money());                        // its rewards
		// The 30 EXP reward crosses the level threshold of 40, which is subtracted from the stored
		// EXP when the level rises.
		assertEquals(exp + 30 - 40, hero().GetPropertyValue(7, false));   // 30 EXP: level 2 (+1 point)
		assertEquals(1 + 1, hero().m_SkillPoint);
		assertEquals(potions + 3, count(0));
	}
}
