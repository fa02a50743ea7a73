package com.evvabex.Custom;
import com.evvabex.Extend.Define;
import com.evvabex.Extend.Framework;
import com.evvabex.Extend.Script;
import com.evvabex.arpgengine.AniManager;
import com.evvabex.arpgengine.HelpManager;
import com.evvabex.arpgengine.InputManager;
import com.evvabex.arpgengine.ResManager;
import com.evvabex.arpgengine.ScriptManager;
import com.evvabex.arpgengine.ToolsManager;
import java.util.Vector;

/**
 * Menu handler for the in-game UI. KeyProcess reads one input frame and moves between the tab,
 * sub-state and cursor fields below.
 */
public class UI_Scene implements Framework {
	public static int SYSTEMCOUNT;

	public int m_CurScrollBarMoveTimes = 0;

	/**
	 * One row of item ids per shop type; a null row means that type is empty.
	 */
	public short[][] m_Shop = new short[3][];
	/**
	 * Holds the Integer item ids shown in the current bag grid.
	 */
	public Vector m_ShowItem = new Vector();
	private int m_InfoY = 0;

	/** 当前逻辑状态 */
	public int m_CurrentLogicState = 0;
	/** 当前菜单状态 */
	public int m_CurrentMenuState = 0;

	public int m_AchievementSubState = 0;
	public int m_ItemSubState = 0;
	public int m_ItemNum = 0;
	public int m_QuestSubState = 0;
	
	public int m_SkillSubState = 0;
	

	public int m_SystemMenuIndex = 0;
	public int m_SkillIndex = 0;
	public int m_SkillShowIndex = 0;

	public int m_ItemTypeIndex = 0;

	public int m_QuestTypeIndex = 0;
	public int m_QuestShowIndex = 0;
	public int m_SelectBoardIndex = 0;
	/** 成就子目录指针 */
	public int m_AchievementIndex = 0;
	/** 任务子目录指针 */
	public int m_QuestIndex = 0;
	/** 物品子目录使用物品指针 */
	public int m_ItemUseIndex = 0;
	public int m_ItemShowIndex = 0;
	public int m_SelectAction = 0;
	/**
	 * True while focus is on the tab bar and false while it is inside a tab. It is static, so it
	 * is shared by every instance.
	 */
	public static boolean isMove;
	public HelpManager m_help = null;
	public static Vector m_SprVec;

	/** 菜单动画 */
	public AniManager m_MenuAni = null;
	
	
	/**
	 * 按键处理
	 * 
	 */
	@Override
	public void KeyProcess() {
		// While a help window is open every key is ignored here, so m_help must be set back to
		// null elsewhere before the menu responds again.
		if (m_help != null)
			return;
		// The actor is element 0 of m_SprVec, so that vector must be non-empty whenever keys are
		// processed.
		Sprite actor = (Sprite) m_SprVec.elementAt(0);
		

		// Logic state 0 listens for the keys that open menus. State 1 is the menu itself, driven
		// by m_CurrentMenuState, and state 2 scrolls the minimap. Every path back to state 0 sets
		// Script.isstarttime to true, and every path into state 1 sets it to false; only the
		// minimap exit leaves it untouched.
		switch (m_CurrentLogicState) {
		case 0:
			if (g_Global.m_InputManager
					.isPressed(InputManager.K_LSOFT)
					|| g_Global.m_InputManager
							.isPointerPressed(Define.GAMEPANEL[0])) {
				m_CurrentLogicState = 1;
				Script.isstarttime = false;
				m_MenuAni.SetAnimation(0);
				m_CurrentMenuState = 0;
				m_SystemMenuIndex = 0;
			} else if (g_Global.m_InputManager
					.isPressed(InputManager.K_RSOFT)
					|| g_Global.m_InputManager
							.isPointerPressed(Define.GAMEPANEL[1])) {
				// The right soft key opens the tab ring at tab 1 with isMove true. Here isMove
				// means focus is on the tab bar, where left and right step through tabs 1 → 2 → 3
				// → 4 → 5 → 6 → 1. The animation index always matches the tab number.
				m_CurrentLogicState = 1;
				Script.isstarttime = false;
				isMove=true;
				m_MenuAni.SetAnimation(1);
				 m_CurrentMenuState = 1;
				g_Global.m_InputManager.clearButton();
			} else if (g_Global.m_InputManager
					.isPressed(InputManager.K_STAR)
					|| g_Global.m_InputManager
							.isPointerPressed(Define.GAMEPANEL[7])) {
				// Shows the current quest text in a help window, or "无" when there is none.
				String str = g_Global.m_ResManager.GetQuestStr();
				if(str==null) str="无";
				m_help=new HelpManager(g_Global.m_TextManager,g_Global.m_InputManager,str);
				Script.isstarttime = false;
			} else if (g_Global.m_InputManager
					.isPressed(InputManager.K_POUND)
					|| g_Global.m_InputManager
							.isPointerPressed(Define.GAMEPANEL[8])) {
				g_Global.m_ScriptManager.AddCommand(
						new String[][] { new String[] { "`1", "4" } }, false);
			}
			break;

		case 1: {
			switch (m_CurrentMenuState) {
			case 0:
				if (g_Global.m_InputManager
						.isPressed(InputManager.K_RSOFT)
						|| g_Global.m_InputManager
								.isPointerPressed(Define.OKCANEL[1])) {
					m_CurrentLogicState = 0;
					Script.isstarttime = true;
				} else if (g_Global.m_InputManager
						.isPressed(InputManager.K_2
								| InputManager.K_UP)) {
					// The system entries wrap in both directions. SYSTEMCOUNT must be at least 1,
					// or the index is left at -1.
					if (--m_SystemMenuIndex < 0)
						m_SystemMenuIndex = SYSTEMCOUNT - 1;
				} else if (g_Global.m_InputManager
						.isPressed(InputManager.K_8
								| InputManager.K_DOWN)) {
					if (++m_SystemMenuIndex >= SYSTEMCOUNT)
						m_SystemMenuIndex = 0;
				} else if (g_Global.m_InputManager
						.isPressed(InputManager.K_5
								| InputManager.K_FIRE
								| InputManager.K_LSOFT)
						|| g_Global.m_InputManager
								.isPointerPressed(Define.OKCANEL[0])) {
					// m_Mem[20] carries the chosen system entry to the script, so it has to be set
					// before the command is queued.
					ScriptManager.m_Mem[20] = m_SystemMenuIndex;
					g_Global.m_ScriptManager.AddCommand(
							new String[][] { new String[] { "`1", "2" } },
							false);
				}
				break;
			// Tab 1 has no inner focus, so it does not check isMove.
			case 1:
				if (g_Global.m_InputManager
						.isPressed(InputManager.K_RSOFT)
						|| g_Global.m_InputManager
								.isPointerPressed(Define.OKCANEL[1])) {
					m_CurrentLogicState = 0;
					Script.isstarttime = true;
				} else if (g_Global.m_InputManager
						.isPressed(InputManager.K_4
								| InputManager.K_LEFT)) {
					m_MenuAni.SetAnimation(6);
					m_CurrentMenuState = 6;
					m_QuestTypeIndex = 0;
					m_QuestShowIndex = 0;
					m_CurScrollBarMoveTimes = 0;
				} else if (g_Global.m_InputManager
						.isPressed(InputManager.K_6
								| InputManager.K_RIGHT)) {
					m_MenuAni.SetAnimation(2);
					m_CurrentMenuState = 2;
					m_CurScrollBarMoveTimes = 0;
					m_SkillIndex = 0;
					m_SkillShowIndex = 0;
				}

				break;
			case 2:
				if (isMove) {
					if (g_Global.m_InputManager
							.isPressed(InputManager.K_4
									| InputManager.K_LEFT)) {
						m_MenuAni.SetAnimation(1);
						m_CurrentMenuState = 1;
						
					} else if (g_Global.m_InputManager
							.isPressed(InputManager.K_6
									| InputManager.K_RIGHT)) {
						m_MenuAni.SetAnimation(3);
						m_CurrentMenuState = 3;
						m_ItemTypeIndex = 0;
						m_ItemShowIndex = 0;
						m_CurScrollBarMoveTimes = 0;
						SoftShowBag(actor);
					} else if ((g_Global.m_InputManager
							.isPressed(InputManager.K_LSOFT
									| InputManager.K_FIRE
									| InputManager.K_5
									| InputManager.K_8
									| InputManager.K_DOWN) || g_Global.m_InputManager
							.isPointerPressed(Define.OKCANEL[0]))
							&& actor.m_Skill[0] > 0) {
						// Focus only enters the skill list when slot 0 holds a skill, so the list
						// is never opened empty.
						isMove = false;
					}
					if (g_Global.m_InputManager
							.isPressed(InputManager.K_RSOFT)
							|| g_Global.m_InputManager
									.isPointerPressed(Define.OKCANEL[1])) {
						m_CurrentLogicState = 0;
						Script.isstarttime = true;
					}
				} else {
					if (m_SkillSubState == 0) {
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_LSOFT
										| InputManager.K_FIRE
										| InputManager.K_5)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[0])) {
							ResManager.MagicData magic = g_Global.m_ResManager
									.GetMagic(actor.m_Skill[m_SkillIndex
											+ m_SkillShowIndex]);
							if (magic.m_magiccurlv == magic.m_Magicmaxlv) {
								g_Global.m_ScriptManager.AddCommand(
										new String[][] { new String[] { "`20",
												"法术等级已满" } }, false);
							} else {
								m_SkillSubState = 1;
								m_SelectBoardIndex = 0;
							}
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_RSOFT)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[1])) {
							m_CurScrollBarMoveTimes = 0;
							m_SkillIndex = 0;
							m_SkillShowIndex = 0;
							isMove = true;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_2
										| InputManager.K_UP)) {
							if (m_SkillIndex == 0) {
								if (--m_SkillShowIndex < 0) {
									m_SkillShowIndex = 0;
									isMove = true;
								}
							} else {
								--m_SkillIndex;
							}
							if (m_CurScrollBarMoveTimes > 0)
								--m_CurScrollBarMoveTimes;
							// Every cursor move sets m_InfoY back to -20; new navigation branches
							// keep doing the same.
							m_InfoY = -20;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_8
										| InputManager.K_DOWN)) {
							// Counts the skills in slots 0..3 up to the first empty slot, so a gap
							// hides every later skill from the cursor.
							int skillcount = 0;
							for (int i = 0; i < 4; i++) {
								if (actor.m_Skill[i] > 0)
									++skillcount;
								else
									break;
							}
							if (m_CurScrollBarMoveTimes < (skillcount - 1))
								m_CurScrollBarMoveTimes++;
							// m_SkillIndex is the visible row (0..2) and m_SkillShowIndex the
							// scroll; the selected slot is their sum. With 4 skills at row 2 and
							// scroll 0, scroll becomes 1 and is then clamped to 4 - 2 - 1 = 1, so
							// the last slot is 3.
							if (m_SkillIndex == 2) {
								++m_SkillShowIndex;
								if (m_SkillShowIndex + m_SkillIndex >= skillcount - 1)
									m_SkillShowIndex = skillcount
											- m_SkillIndex - 1;
							} else if (m_SkillIndex < skillcount - 1)
								++m_SkillIndex;
							m_InfoY = -20;
						}
					} else if (m_SkillSubState == 1) {
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_LSOFT
										| InputManager.K_FIRE
										| InputManager.K_5)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[0])) {
							switch (m_SelectBoardIndex) {
							case 0:
								ResManager.MagicData magic = g_Global.m_ResManager
										.GetMagic(actor.m_Skill[m_SkillIndex
												+ m_SkillShowIndex]);
								int nextmagic = magic.m_magiclvup;
								int lvuprequire = magic.m_magiclvrequire;
								int isuse = magic.m_MagicCanUse;
								if (magic.m_magiccurlv == magic.m_Magicmaxlv) {
									g_Global.m_ScriptManager.AddCommand(
											new String[][] { new String[] {
													"`20", "法术等级已满" } }, false);
									break;
								} else if (actor.m_SkillPoint >= lvuprequire) {
									// The old level's bonuses are removed and the new level's
									// added only for skills whose m_MagicCanUse is 0. For example,
									// an attack bonus of 5 at the old level and 8 at the next
									// gives a net +3. Both the level data and the bonuses are read
									// from magic before it is reassigned at the
									// GetMagic(nextmagic) call, so that reassignment must stay
									// between the two blocks.
									actor.m_SkillPoint -= lvuprequire;
									// The skill slot stores the next level's id narrowed to byte,
									// so level ids must fit in a byte.
									actor.m_Skill[m_SkillIndex
											+ m_SkillShowIndex] = (byte) nextmagic;
									// 先去掉旧等级法术的属性加成
									if (isuse == 0) {
										actor.SetProperty(false, true,
												2, -magic.m_MagicAddAct);
										actor.SetProperty(false, true,
												6, -magic.m_MagicAddCrit);
										actor.SetProperty(false, true,
												3, -magic.m_MagicAddDef);
										actor.SetProperty(false, true,
												5, -magic.m_MagicAddHedge);
										actor.SetProperty(false, true,
												4, -magic.m_MagicAddHitting);
										actor.SetProperty(false, true,
												0, -magic.m_MagicAddHP);
										actor.SetProperty(false, true,
												1, -magic.m_MagicAddMP);
									}
									magic = g_Global.m_ResManager
											.GetMagic(nextmagic);
									if (isuse == 0) {
										actor.SetProperty(false, true,
												2, magic.m_MagicAddAct);
										actor.SetProperty(false, true,
												6, magic.m_MagicAddCrit);
										actor.SetProperty(false, true,
												3, magic.m_MagicAddDef);
										actor.SetProperty(false, true,
												5, magic.m_MagicAddHedge);
										actor.SetProperty(false, true,
												4, magic.m_MagicAddHitting);
										actor.SetProperty(false, true,
												0, magic.m_MagicAddHP);
										actor.SetProperty(false, true,
												1, magic.m_MagicAddMP);
									}
									// The skill points spent are passed to the achievement check
									// after the upgrade is applied.
									this.CheckAchievement(3, lvuprequire);
									g_Global.m_ScriptManager.AddCommand(
											new String[][] { new String[] {
													"`20", "升级成功！" },
											}, false);
								} else
									IsSend(2);
								m_SkillSubState = 0;
								break;
							case 1:
								m_SkillSubState = 0;
								break;
							}
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_RSOFT)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[1])) {
							m_SkillSubState = 0;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_2
										| InputManager.K_UP)) {
							if (--m_SelectBoardIndex < 0)
								m_SelectBoardIndex = 1;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_8
										| InputManager.K_DOWN)) {
							if (++m_SelectBoardIndex > 1)
								m_SelectBoardIndex = 0;
						}
					}
				}
				break;
			case 3: {
				if (isMove) {
					if (g_Global.m_InputManager
							.isPressed(InputManager.K_4
									| InputManager.K_LEFT)) {
						m_MenuAni.SetAnimation(2);
						m_CurrentMenuState = 2;
						m_CurScrollBarMoveTimes = 0;
						m_SkillIndex = 0;
						m_SkillShowIndex = 0;
					}
					else if (g_Global.m_InputManager
							.isPressed(InputManager.K_6
									| InputManager.K_RIGHT)) {
						m_MenuAni.SetAnimation(4);
						m_CurrentMenuState = 4;
						m_AchievementSubState = 0;
					} else if ((g_Global.m_InputManager
							.isPressed(InputManager.K_LSOFT
									| InputManager.K_FIRE
									| InputManager.K_5
									| InputManager.K_8
									| InputManager.K_DOWN) || g_Global.m_InputManager
							.isPointerPressed(Define.OKCANEL[0]))) {
						isMove = false;
					}
					if (g_Global.m_InputManager
							.isPressed(InputManager.K_RSOFT)
							|| g_Global.m_InputManager
									.isPointerPressed(Define.OKCANEL[1])) {
						m_CurrentLogicState = 0;
						Script.isstarttime = true;
					}
				} else {
					if (m_ItemSubState == 0) {
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_LSOFT
										| InputManager.K_5
										| InputManager.K_FIRE)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[0])) {
							// Types above 0 open the grid on confirm. Type 0 with an equipped item
							// in slot 0 goes instead to upgrading that equipped item, and -1 in
							// the slot means nothing is equipped.
							if (m_ItemTypeIndex > 0)
								m_ItemSubState = 2;
							else if ((g_Global.m_InputManager
									.isPressed(InputManager.K_LSOFT
											| InputManager.K_5
											| InputManager.K_FIRE) || g_Global.m_InputManager
									.isPointerPressed(Define.OKCANEL[0]))
									&& m_ItemTypeIndex == 0
									&& actor.m_EquipItem[m_ItemTypeIndex] != -1) {
								// When fields 11 and 12 of the item record are equal, the item is
								// reported as at its level cap and no upgrade board opens.
								if (g_Global.m_ResManager.GetItem(
										actor.m_EquipItem[m_ItemTypeIndex],
										1)[11] == g_Global.m_ResManager
										.GetItem(actor.m_EquipItem[m_ItemTypeIndex],
												1)[12]) {
									g_Global.m_ScriptManager.AddCommand(
											new String[][] { new String[] {
													"`20", "物品等级已满" } },
											false);
									m_ItemSubState = 0;
								} else {
									m_ItemSubState = 5;
									m_SelectBoardIndex = 0;
								}
							}
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_6
										| InputManager.K_RIGHT)) {
							m_ItemSubState = 2;
							m_ItemUseIndex = 0;
							m_ItemShowIndex = 0;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_2
										| InputManager.K_UP)) {
							if (--m_ItemTypeIndex < 0) {
								m_ItemTypeIndex = 0;
								isMove = true;
							}
							m_ItemShowIndex = 0;
							// SoftShowBag is called after every change to the type or to the bag
							// here, so the list that grid indexes read stays in step with them.
							SoftShowBag(actor);
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_8
										| InputManager.K_DOWN)) {
							// Item types run from 0 to 4 and stop at both ends; only going up past
							// 0 hands focus back to the tab bar.
							if (++m_ItemTypeIndex >= 5)
								m_ItemTypeIndex = 4;
							m_ItemShowIndex = 0;
							SoftShowBag(actor);
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_RSOFT)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[1])) {
							m_CurScrollBarMoveTimes = 0;
							m_SkillIndex = 0;
							m_SkillShowIndex = 0;
							isMove = true;
						}
					} else if (m_ItemSubState == 2) {
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_LSOFT
										| InputManager.K_FIRE
										| InputManager.K_5)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[0])) {
							// m_ItemUseIndex is the cell on the visible 5×3 page (0..14) and
							// m_ItemShowIndex is the number of rows scrolled. The item index is
							// their sum with the rows counted in fives: cell 7 with 2 rows
							// scrolled gives 7 + 10 = 17. Wrapping can put the cursor on a cell
							// past the end of the list, so this bound check is what blocks such a
							// cell from opening.
							if (m_ItemUseIndex + m_ItemShowIndex * 5 < m_ShowItem
									.size()
									&& (m_ItemTypeIndex == 0
									|| m_ItemTypeIndex == 1
									|| m_ItemTypeIndex == 2 || m_ItemTypeIndex == 3)) {
								if (m_ItemUseIndex < m_ShowItem.size()) {
									m_ItemSubState = 3;
									m_SelectBoardIndex = 0;
								}
							}
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_RSOFT)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[1])) {
							m_ItemSubState = 0;
							m_ItemShowIndex = 0;
							m_ItemUseIndex = 0;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_4
										| InputManager.K_LEFT)) {
							// Cells 0, 5 and 10 are the left column, so pressing left there
							// returns to the type list instead of moving.
							if (m_ItemUseIndex == 0 | m_ItemUseIndex == 5
									| m_ItemUseIndex == 10)
								m_ItemSubState = 0;
							else
								--m_ItemUseIndex;
							m_CurScrollBarMoveTimes = m_ItemUseIndex / 5
									+ m_ItemShowIndex;
							m_InfoY = -20;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_6
										| InputManager.K_RIGHT)) {
							// Cells 4, 9 and 14 are the right column, so pressing right there does
							// nothing.
							if (m_ItemUseIndex == 4 | m_ItemUseIndex == 9
									| m_ItemUseIndex == 14)
							{
							} else {
								++m_ItemUseIndex;
							}
							m_CurScrollBarMoveTimes = m_ItemUseIndex / 5
									+ m_ItemShowIndex;
							m_InfoY = -20;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_2
										| InputManager.K_UP)) {
							// This is the number of grid rows, rounded up: 12 items give 3 rows
							// and 15 items also give 3.
							int itemlines;
							if (m_ShowItem.size() % 5 == 0)
								itemlines = m_ShowItem.size() / 5;
							else
								itemlines = m_ShowItem.size() / 5 + 1;

							// Moving up from the top visible row scrolls one row up if possible.
							// Otherwise it wraps to the bottom visible row and, with more than 3
							// rows, scrolls to the last page. With 23 items (5 rows), the cursor
							// lands on page row 2 with 2 rows scrolled, which is list row 4.
							m_ItemUseIndex -= 5;
							if (m_ItemUseIndex < 0) {
								if (m_ItemShowIndex > 0) {
									--m_ItemShowIndex;
									m_ItemUseIndex += 5;
								} else {
									if (itemlines > 3)
										m_ItemShowIndex = itemlines - 3;
									m_ItemUseIndex += 15;
								}
							}
							if (--m_CurScrollBarMoveTimes < 0) {
								m_CurScrollBarMoveTimes = itemlines - 1;
							}
							m_InfoY = -20;

						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_8
										| InputManager.K_DOWN)) {
							int itemlines;
							if (m_ShowItem.size() % 5 == 0)
								itemlines = m_ShowItem.size() / 5;
							else
								itemlines = m_ShowItem.size() / 5 + 1;
							// Moving down past the bottom visible row scrolls while rows remain
							// below; otherwise it wraps to the top of the list.
							m_ItemUseIndex += 5;
							if (m_ItemUseIndex > 14) {
								if (m_ItemShowIndex < itemlines - 3) {
									++m_ItemShowIndex;
									m_ItemUseIndex -= 5;
								} else {
									m_ItemShowIndex = 0;
									m_ItemUseIndex -= 15;
								}
							}
							if (++m_CurScrollBarMoveTimes > itemlines - 1) {
								m_CurScrollBarMoveTimes = 0;
							}
							m_InfoY = -20;
						}
						// 物品信息
					} else if (m_ItemSubState == 3) {
						// 使用
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_LSOFT
										| InputManager.K_FIRE
										| InputManager.K_5)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[0])) {
							if (m_ItemTypeIndex == 0) {
								int useItemIndex = (Integer) m_ShowItem
										.elementAt(m_ItemUseIndex + m_ItemShowIndex
												* 5);
								// The type 0 board is upgrade, equip and back. Type 3 is use, sell
								// and back, and other types are equip, sell and back. All three
								// boards wrap over indexes 0..2.
								switch (m_SelectBoardIndex) {
								// 使用
								case 0:
									if (g_Global.m_ResManager.GetItem(
											useItemIndex, 1)[11] == g_Global.m_ResManager
											.GetItem(useItemIndex,
													1)[12]) {
										g_Global.m_ScriptManager
												.AddCommand(new String[][] { new String[] {
														"`20", "物品等级已满" } },
														false);
										m_ItemSubState = 2;
									} else {
										m_ItemSubState = 4;
										m_SelectBoardIndex = 0;
										m_SelectAction = 0;
									}
									break;
								case 1:
									m_ItemSubState = 6;
									m_SelectAction = 0;
									break;
								case 2:
									m_ItemSubState = 2;
									break;
								}
							} else if (m_ItemTypeIndex == 3) {
								int useItemIndex = (Integer) m_ShowItem
										.elementAt(m_ItemUseIndex + m_ItemShowIndex
												* 5);
								switch (m_SelectBoardIndex) {
								// 使用
								case 0:
									// Fields 2 and 3 of the item record decide what a type 3 item
									// restores: only field 2 set is HP, only field 3 set is MP,
									// and both set is both. The item is refused when the targets
									// are already full. The break leaves the switch without using
									// the item.
									if (g_Global.m_ResManager.GetItem(
											useItemIndex, 1)[2] != 0
											&& g_Global.m_ResManager.GetItem(
													useItemIndex,
													1)[3] == 0) {

										if (actor.GetPropertyValue(
												0, true) >= actor
												.GetPropertyValue(
														0,
														false)) {
											g_Global.m_ScriptManager
													.AddCommand(new String[][] { new String[] {
															"`20", "生命已满！" } },
															false);
											break;
										}
									} else if (g_Global.m_ResManager.GetItem(
											useItemIndex, 1)[2] == 0
											&& g_Global.m_ResManager.GetItem(
													useItemIndex,
													1)[3] != 0) {

										if (actor.GetPropertyValue(
												1, true) >= actor
												.GetPropertyValue(
														1,
														false)) {
											g_Global.m_ScriptManager
													.AddCommand(new String[][] { new String[] { "`20",
															"内力已满！" } },
															false);
											break;
										}
									} else if (g_Global.m_ResManager.GetItem(
											useItemIndex, 1)[2] != 0
											&& g_Global.m_ResManager.GetItem(
													useItemIndex,
													1)[3] != 0) {

										if (actor.GetPropertyValue(
												0, true) >= actor
												.GetPropertyValue(
														0,
														false)
												&& actor.GetPropertyValue(
														1,
														true) >= actor
														.GetPropertyValue(
																1,
																false)) {
											g_Global.m_ScriptManager
													.AddCommand(new String[][] { new String[] { "`20",
															"生命内力已满！" } },
															false);
											break;
										}
									}
									// Once the count reaches 0, the first matching bag entry is
									// removed and the grid is rebuilt, so the cursor can no longer
									// point at the spent id.
									actor.UseItem(useItemIndex);
									if (g_Global.m_ResManager
											.GetItemCount(useItemIndex) == 0) {
										for (int i = 0; i < actor.GoodsBag
												.size(); i++) {
											if ((Integer) actor.GoodsBag
													.elementAt(i) == useItemIndex) {
												actor.GoodsBag
														.removeElementAt(i);
												break;
											}
										}
										SoftShowBag(actor);
									}
									m_ItemSubState = 2;
									break;
								case 1:
									m_ItemSubState = 7;
									m_ItemNum = 1;
									break;
								case 2:
									m_ItemSubState = 2;
									break;
								}
							} else {
								switch (m_SelectBoardIndex) {
								case 0:
									m_ItemSubState = 6;
									m_SelectAction = 0;
									break;
								case 1:
									// 出售
									m_ItemSubState = 7;
									m_ItemNum = 1;
									break;
								case 2:
									m_ItemSubState = 2;
									break;
								}
							}
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_RSOFT)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[1])) {
							m_ItemSubState = 2;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_2
										| InputManager.K_UP)) {
							if (--m_SelectBoardIndex < 0)
								m_SelectBoardIndex = 2;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_8
										| InputManager.K_DOWN)) {
							if (++m_SelectBoardIndex > 2)
								m_SelectBoardIndex = 0;
						}
					} else if (m_ItemSubState == 4) {
						// 装备升级
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_LSOFT
										| InputManager.K_FIRE
										| InputManager.K_5)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[0])) {
							int itemindex;
							switch (m_SelectAction) {
							// Action 0 is the sure upgrade and costs five times field 14. Action 1
							// costs field 14 once but can fail on the random roll.
							case 0: {
								itemindex = (Integer) m_ShowItem
										.elementAt(m_ItemUseIndex
												+ m_ItemShowIndex * 5);
								int actorMoney = actor.GetPropertyValue(
										8, false);
								int upCostMoney = g_Global.m_ResManager
										.GetItem(
												itemindex,
												1)[14] * 5;
								if (actorMoney >= upCostMoney) {
									actor.SetProperty(
											false,
											true,
											8,
											-g_Global.m_ResManager
													.GetItem(
															itemindex,
															1)[14] * 5);
									int itemNextindex = g_Global.m_ResManager
											.GetItem(
													itemindex,
													1)[13];
									// This swaps one unit of itemindex for one of itemNextindex,
									// taking the first bag entry that matches. When the last unit
									// goes, the old entry is removed first, so inserting at i puts
									// the new id in the same slot. When units remain, the count is
									// lowered and the new id is inserted before the old one. If
									// the new id is already in the bag, only its count is raised.
									for (int i = 0; i < actor.GoodsBag.size(); i++) {
										if ((Integer) actor.GoodsBag
												.elementAt(i) == itemindex) {
											if (g_Global.m_ResManager
													.GetItemCount(itemindex) == 1) {
												actor.GoodsBag
														.removeElementAt(i);
												g_Global.m_ResManager
														.SetItemCount(
																itemindex, 0,
																false);
											} else {
												g_Global.m_ResManager
														.SetItemCount(
																itemindex, -1,
																true);
											}

											boolean has = false;
											for (int j = 0; j < actor.GoodsBag
													.size(); j++) {
												if ((Integer) actor.GoodsBag
														.elementAt(j) == itemNextindex) {
													g_Global.m_ResManager
															.SetItemCount(
																	itemNextindex,
																	1, true);
													has = true;
													break;
												}
											}
											if (!has) {
												actor.GoodsBag
														.insertElementAt(
																new Integer(
																		itemNextindex),
																i);
												g_Global.m_ResManager
														.SetItemCount(
																itemNextindex,
																1, true);
											}

											break;
										}
									}
									SoftShowBag(actor);
									g_Global.m_ScriptManager
											.AddCommand(
													new String[][] { new String[] { "`20","升级成功！\\n武器附加效果提升！" } },
													false);
									if (g_Global.m_ResManager
											.GetItem(
													itemNextindex,
													1)[11] == g_Global.m_ResManager
											.GetItem(
													itemNextindex,
													1)[12]) {
										g_Global.m_ScriptManager
												.AddCommand(new String[][] { new String[] {
														"`20", "物品等级已满" } },
														false);
										// At the level cap the upgraded item can't be raised
										// further, so the cursor goes back to the grid.
										m_ItemSubState = 2;
									}
								} else
									IsSend(0);

								break;
							}
							case 1:
								itemindex = (Integer) m_ShowItem
										.elementAt(m_ItemUseIndex
												+ m_ItemShowIndex * 5);
								int actorMoney = actor.GetPropertyValue(
										8, false);
								int upCostMoney = g_Global.m_ResManager
										.GetItem(
												itemindex,
												1)[14];
								if (actorMoney >= upCostMoney) {
									actor.SetProperty(
											false,
											true,
											8,
											-g_Global.m_ResManager
													.GetItem(
															itemindex,
															1)[14]);
									// The gamble path charges field 14 once, whether the roll
									// succeeds or not. A roll above field 18 fails and the break
									// leaves the switch with the money already spent and the item
									// unchanged. If field 14 is 200, the sure path at 5 times
									// costs 1000 and each gamble costs 200.
									int rand = ToolsManager.Rand(1, 1000);
									if (rand > g_Global.m_ResManager.GetItem(
											itemindex, 1)[18]) {
										g_Global.m_ScriptManager.AddCommand(
												new String[][] { new String[] {
														"`20", "升级失败！" } },
												false);
										break;
									}
									int itemNextindex = g_Global.m_ResManager
											.GetItem(
													itemindex,
													1)[13];
									for (int i = 0; i < actor.GoodsBag.size(); i++) {
										if ((Integer) actor.GoodsBag
												.elementAt(i) == itemindex) {
											if (g_Global.m_ResManager
													.GetItemCount(itemindex) == 1) {
												actor.GoodsBag
														.removeElementAt(i);
												g_Global.m_ResManager
														.SetItemCount(
																itemindex, 0,
																false);
											} else {
												g_Global.m_ResManager
														.SetItemCount(
																itemindex, -1,
																true);
											}

											boolean has = false;
											for (int j = 0; j < actor.GoodsBag
													.size(); j++) {
												if ((Integer) actor.GoodsBag
														.elementAt(j) == itemNextindex) {
													g_Global.m_ResManager
															.SetItemCount(
																	itemNextindex,
																	1, true);
													has = true;
													break;
												}
											}
											if (!has) {
												actor.GoodsBag
														.insertElementAt(
																new Integer(
																		itemNextindex),
																i);
												g_Global.m_ResManager
														.SetItemCount(
																itemNextindex,
																1, true);
											}

											break;
										}
									}
									SoftShowBag(actor);
									g_Global.m_ScriptManager
											.AddCommand(
													new String[][] { new String[] { "`20","升级成功！\\n武器附加效果提升！" } },
													false);
									if (g_Global.m_ResManager
											.GetItem(
													itemNextindex,
													1)[11] == g_Global.m_ResManager
											.GetItem(
													itemNextindex,
													1)[12]) {
										g_Global.m_ScriptManager
												.AddCommand(new String[][] { new String[] {
														"`20", "物品等级已满" } },
														false);
										m_ItemSubState = 2;
									}
								} else
									IsSend(0);
								break;
							}
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_RSOFT)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[1])) {
							m_ItemSubState = 3;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_2
										| InputManager.K_UP)) {
							if (--m_SelectAction < 0)
								m_SelectAction = 1;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_8
										| InputManager.K_DOWN)) {
							if (++m_SelectAction > 1)
								m_SelectAction = 0;
						}
					} else if (m_ItemSubState == 5) {
						// 武器升级
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_LSOFT
										| InputManager.K_FIRE
										| InputManager.K_5)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[0])) {
							int itemindex;
							switch (m_SelectAction) {
							case 0: {
								// State 5 upgrades the item equipped in this type's slot rather
								// than one in the bag, so EquipItem swaps in the next level
								// directly. Sprite.isNoUpItem is cleared just before that call.
								itemindex = actor.m_EquipItem[m_ItemTypeIndex];
								int itemNextindex = g_Global.m_ResManager
										.GetItem(
												itemindex,
												1)[13];
								int actorMoney = actor.GetPropertyValue(
										8, false);
								int upCostMoney = g_Global.m_ResManager
										.GetItem(
												itemindex,
												1)[14] * 5;
								if (actorMoney >= upCostMoney) {
									actor.SetProperty(
											false,
											true,
											8,
											-g_Global.m_ResManager
													.GetItem(
															itemindex,
															1)[14] * 5);
									Sprite.isNoUpItem = false;
									actor.EquipItem(itemNextindex);

									g_Global.m_ScriptManager.AddCommand(
											new String[][] { new String[] { "`20","升级成功！\\n武器附加效果提升！" } }, false);
									if (g_Global.m_ResManager
											.GetItem(
													itemNextindex,
													1)[11] == g_Global.m_ResManager
											.GetItem(
													itemNextindex,
													1)[12]) {
										g_Global.m_ScriptManager
												.AddCommand(new String[][] { new String[] {
														"`20", "物品等级已满" } },
														false);
										// A capped equipped item sends focus back to the type
										// list, since state 5 works on the equipped slot.
										m_ItemSubState = 0;
									}

								} else
									IsSend(0);

								break;
							}
							case 1:
								itemindex = actor.m_EquipItem[m_ItemTypeIndex];
								int itemNextindex = g_Global.m_ResManager
										.GetItem(
												itemindex,
												1)[13];
								int actorMoney = actor.GetPropertyValue(
										8, false);
								int upCostMoney = g_Global.m_ResManager
										.GetItem(
												itemindex,
												1)[14];
								if (actorMoney >= upCostMoney) {
									actor.SetProperty(
											false,
											true,
											8,
											-g_Global.m_ResManager
													.GetItem(
															itemindex,
															1)[14]);
									int rand = ToolsManager.Rand(1, 1000);
									if (rand > g_Global.m_ResManager.GetItem(
											itemindex, 1)[18]) {
										g_Global.m_ScriptManager.AddCommand(
												new String[][] { new String[] {
														"`20", "升级失败！" } },
												false);
										break;
									}
									Sprite.isNoUpItem = false;
									actor.EquipItem(itemNextindex);

									g_Global.m_ScriptManager.AddCommand(
											new String[][] { new String[] { "`20","升级成功！\\n武器附加效果提升！" } }, false);
									if (g_Global.m_ResManager
											.GetItem(
													itemNextindex,
													1)[11] == g_Global.m_ResManager
											.GetItem(
													itemNextindex,
													1)[12]) {
										g_Global.m_ScriptManager
												.AddCommand(new String[][] { new String[] {
														"`20", "物品等级已满" } },
														false);
										m_ItemSubState = 0;
									}
								} else
									IsSend(0);
								break;
							}
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_RSOFT)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[1])) {
							m_ItemSubState = 0;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_2
										| InputManager.K_UP)) {
							if (--m_SelectAction < 0)
								m_SelectAction = 1;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_8
										| InputManager.K_DOWN)) {
							if (++m_SelectAction > 1)
								m_SelectAction = 0;
						}
					}
					// 装备
					else if (m_ItemSubState == 6) {
						int itemindex = (Integer) m_ShowItem
								.elementAt(m_ItemUseIndex + m_ItemShowIndex * 5);
						int itemneedlv = g_Global.m_ResManager.GetItem(
								itemindex, 1)[15];
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_LSOFT
										| InputManager.K_FIRE
										| InputManager.K_5)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[0])) {
							switch (m_SelectAction) {
							case 0: { // 装备代码
								// Item ids listed in m_IngoreItemLv skip the level check. The list
								// holds strings parsed as ints, so every entry must be numeric.
								boolean ingoreitemlv = false;
								int actorlv = 0;
								// 列入无视等级名单的道具不检查等级
								actorlv = actor.GetPropertyValue(
										9, false);
								for (int i = 0; i < actor.m_IngoreItemLv.size(); ++i) {
									if (itemindex == Integer
											.parseInt((String) actor.m_IngoreItemLv
													.elementAt(i))) {
										ingoreitemlv = true;
										break;
									}
								}
								// Property 9 is compared with field 15 of the item record; if it
								// is lower and the item is not on the list, the item can't be
								// equipped.
								if (actorlv < itemneedlv && !ingoreitemlv) {
									g_Global.m_ScriptManager.AddCommand(
											new String[][] { new String[] {
													"`20", "等级不足\\n无法装备" } },
											false);
									break;
								}
								// One unit is taken from the bag count before EquipItem runs, and
								// the grid is rebuilt after either step reports a change.
								if (g_Global.m_ResManager.SetItemCount(
										itemindex, -1, true))
									SoftShowBag(actor);
								if (actor.EquipItem(itemindex))
									SoftShowBag(actor);

								m_ItemSubState = 2;
								break;
							}
							case 1:
								// 返回
								m_ItemSubState = 2;
								break;
							}
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_RSOFT)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[1])) {
							m_ItemSubState = 2;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_2
										| InputManager.K_UP)) {
							if (--m_SelectAction < 0)
								m_SelectAction = 1;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_8
										| InputManager.K_DOWN)) {
							if (++m_SelectAction > 1)
								m_SelectAction = 0;
						}
					}
					// 出售
					 else if (m_ItemSubState == 7) {
						int useItemIndex = (Integer) m_ShowItem
								.elementAt(m_ItemUseIndex + m_ItemShowIndex * 5);
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_LSOFT
										| InputManager.K_FIRE
										| InputManager.K_5)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[0])) {

							if (g_Global.m_ResManager
									.SetItemCount(useItemIndex, -m_ItemNum,
											true))
								SoftShowBag(actor);
							// The sale price is m_ItemNum times field 9, divided by 4 after
							// multiplying. Selling 3 items with field 9 = 10 gives 30 / 4 = 7, not
							// 3 × 2 = 6. The message computes the same expression, so the two must
							// change together.
							actor.SetProperty(
									false,
									true,
									8,
									m_ItemNum
											* g_Global.m_ResManager.GetItem(
													useItemIndex,
													1)[9] / 4);
							g_Global.m_ScriptManager
									.AddCommand(
											new String[][] { new String[] {
													"`20",
													"得到金钱："
															+ String.valueOf((m_ItemNum
																	* g_Global.m_ResManager
																			.GetItem(
																					useItemIndex,
																					1)[9] / 4)) } },
											false);
							m_ItemSubState = 2;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_4
										| InputManager.K_LEFT)) {
							// The sell quantity wraps between 1 and the count held.
							if (--m_ItemNum <= 0) {
								m_ItemNum = g_Global.m_ResManager
										.GetItemCount(useItemIndex);
							}
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_6
										| InputManager.K_RIGHT)) {
							if (++m_ItemNum > g_Global.m_ResManager
									.GetItemCount(useItemIndex)) {
								m_ItemNum = 1;
							}
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_RSOFT)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[1])) {
							m_ItemSubState = 2;
						}
					}
				}
				break;
			}
			case 4: // 成就
				if (m_AchievementSubState == 0) {
					if (g_Global.m_InputManager
							.isPressed(InputManager.K_RSOFT)
							|| g_Global.m_InputManager
									.isPointerPressed(Define.OKCANEL[1])) {
						m_CurrentLogicState = 0;
						Script.isstarttime = true;
					} else if (g_Global.m_InputManager
							.isPressed(InputManager.K_4
									| InputManager.K_LEFT)) {
						m_MenuAni.SetAnimation(3);
						m_CurrentMenuState = 3;
						m_CurScrollBarMoveTimes = 0;
						m_ItemTypeIndex = 0;
						SoftShowBag(actor);
					} else if (g_Global.m_InputManager
							.isPressed(InputManager.K_6
									| InputManager.K_RIGHT)) {
						m_MenuAni.SetAnimation(5);
						m_CurrentMenuState = 5;
						m_CurScrollBarMoveTimes = 0;
						m_ItemShowIndex = 0;
						m_ItemTypeIndex = 0;
					} else if (g_Global.m_InputManager
							.isPressed(InputManager.K_8
									| InputManager.K_DOWN
									| InputManager.K_5
									| InputManager.K_LSOFT
									| InputManager.K_FIRE)) {
						m_AchievementSubState = 1;
						m_AchievementIndex = 0;
					}
				} else if (m_AchievementSubState == 1) {
					if (g_Global.m_InputManager
							.isPressed(InputManager.K_LSOFT
									| InputManager.K_5
									| InputManager.K_FIRE)
							|| g_Global.m_InputManager
									.isPointerPressed(Define.OKCANEL[0])) {
						// 选取成就装备
						m_AchievementSubState = 2;
						m_SelectBoardIndex = 0;
					}
					// 返回
					else if (g_Global.m_InputManager
							.isPressed(InputManager.K_RSOFT)
							|| g_Global.m_InputManager
									.isPointerPressed(Define.OKCANEL[1])) {
						m_AchievementSubState = 0;
					} else if (g_Global.m_InputManager
							.isPressed(InputManager.K_4
									| InputManager.K_LEFT)) {
						// Left and right wrap across all nine achievements: 0 left goes to 8, and
						// 8 right goes to 0.
						if (--m_AchievementIndex < 0) {
							m_AchievementIndex = 8;
						}
						m_InfoY = -20;
					} else if (g_Global.m_InputManager
							.isPressed(InputManager.K_6
									| InputManager.K_RIGHT)) {
						if (++m_AchievementIndex >= 9) {
							m_AchievementIndex = 0;
						}
						m_InfoY = -20;
					} else if (g_Global.m_InputManager
							.isPressed(InputManager.K_8
									| InputManager.K_DOWN)) {
						// The achievements form a grid four wide with indexes 0..8. Down moves
						// only when the target is below 8, so cells 4..7 stay put.
						if (m_AchievementIndex + 4 < 8) {
							m_AchievementIndex += 4;
						}
						m_InfoY = -20;
					} else if (g_Global.m_InputManager
							.isPressed(InputManager.K_2
									| InputManager.K_UP)) {
						// Up from the first row hands focus back to the tab bar. From index 8 it
						// goes to 3, the last cell of row 0.
						if (m_AchievementIndex - 4 < 0) {
							m_AchievementIndex = 0;
							m_AchievementSubState = 0;
							isMove = true;
						} else if (m_AchievementIndex - 4 < 4)
							m_AchievementIndex -= 4;
						else
							m_AchievementIndex = 4 - 1;
						m_InfoY = -20;
					}
				} else if (m_AchievementSubState == 2) {
					if (g_Global.m_InputManager
							.isPressed(InputManager.K_LSOFT
									| InputManager.K_5
									| InputManager.K_FIRE)
							|| g_Global.m_InputManager
									.isPointerPressed(Define.OKCANEL[0])) {
						switch (m_SelectBoardIndex) {
						case 0:
							// 装备
							int achievementIndex = 0;
							// Finds the first achievement that has state flag 2 and data field 3
							// equal to the 1-based grid slot. If none matches, achievementIndex
							// stays 0 and entry 0 is the one checked and equipped.
							for (int i = 0; i < g_Global.m_ResManager
									.GetAchievementSize(); i++) {
								if (g_Global.m_ResManager
										.GetAchievementState(i,
												2)
										&& (Integer) g_Global.m_ResManager
												.GetAchievementData(
														i,
														3) == (m_AchievementIndex + 1)) {
									achievementIndex = i;
									break;
								}
							}

							if (!g_Global.m_ResManager.GetAchievementState(
									achievementIndex,
									1))
								g_Global.m_ScriptManager.AddCommand(
										new String[][] { new String[] { "`20",
												"尚未获得\\n不可装备" } },
										false);
							else {
								// Equip slot 4 holds the achievement index, not an item id.
								actor.m_EquipItem[4] = achievementIndex;
								g_Global.m_ScriptManager.AddCommand(
										new String[][] { new String[] { "`20",
												"装备成功！" } },
										false);
							}
							m_AchievementSubState = 1;
							break;
						case 1:
							m_AchievementSubState = 1;
							break;
						}
					} else if (g_Global.m_InputManager
							.isPressed(InputManager.K_RSOFT)
							|| g_Global.m_InputManager
									.isPointerPressed(Define.OKCANEL[1])) {
						m_AchievementSubState = 1;
					} else if (g_Global.m_InputManager
							.isPressed(InputManager.K_2
									| InputManager.K_UP)) {
						if (--m_SelectBoardIndex < 0)
							m_SelectBoardIndex = 1;
					} else if (g_Global.m_InputManager
							.isPressed(InputManager.K_8
									| InputManager.K_DOWN)) {
						if (++m_SelectBoardIndex > 1)
							m_SelectBoardIndex = 0;
					}
				}
				break;
			case 5: {
				if (isMove) {
					if (g_Global.m_InputManager
							.isPressed(InputManager.K_4
									| InputManager.K_LEFT)) {
						m_MenuAni.SetAnimation(4);
						m_CurrentMenuState = 4;
						m_AchievementSubState = 0;
					} else if (g_Global.m_InputManager
							.isPressed(InputManager.K_6
									| InputManager.K_RIGHT)) {
						m_MenuAni.SetAnimation(6);
						m_CurrentMenuState = 6;
						m_CurScrollBarMoveTimes = 0;
						m_QuestShowIndex = 0;
						m_QuestTypeIndex = 0;
					} else if ((g_Global.m_InputManager
							.isPressed(InputManager.K_LSOFT
									| InputManager.K_FIRE
									| InputManager.K_5
									| InputManager.K_8
									| InputManager.K_DOWN) || g_Global.m_InputManager
							.isPointerPressed(Define.OKCANEL[0]))) {
						isMove = false;
					}
					if (g_Global.m_InputManager
							.isPressed(InputManager.K_RSOFT)
							|| g_Global.m_InputManager
									.isPointerPressed(Define.OKCANEL[1])) {
						m_CurrentLogicState = 0;
						Script.isstarttime = true;
					}
				} else {
					if (m_ItemSubState == 0) {
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_6
										| InputManager.K_RIGHT
										| InputManager.K_LSOFT
										| InputManager.K_5 | InputManager.K_FIRE)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[0])) {
							m_ItemSubState = 1;
							m_ItemUseIndex = 0;
							m_ItemShowIndex = 0;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_RSOFT)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[1])) {
							m_CurScrollBarMoveTimes = 0;
							m_SkillIndex = 0;
							m_SkillShowIndex = 0;
							isMove = true;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_2
										| InputManager.K_UP)) {
							if (--m_ItemTypeIndex < 0)
							{
								m_ItemTypeIndex = 0;
								isMove = true;
							}
							m_ItemShowIndex = 0;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_8
										| InputManager.K_DOWN)) {
							if (++m_ItemTypeIndex >= 3)
								m_ItemTypeIndex = 2;
							m_ItemShowIndex = 0;
						}
					} else if (m_ItemSubState == 1) {
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_LSOFT
										| InputManager.K_FIRE
										| InputManager.K_5)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[0])) {
							// m_Shop holds one id array per shop type, 0..2. A null row means the
							// type has no stock, so every key that moves the cursor checks for
							// null first and leaves it alone.
							if (m_Shop[m_ItemTypeIndex] != null
									&& m_ItemUseIndex + m_ItemShowIndex * 5 < m_Shop[m_ItemTypeIndex].length) {
								int itemindex;
								int shopindex = 0;
								// Type index 0..2 maps to the shop row with the same number.
								switch (m_ItemTypeIndex + 1) {
								case 1:
									shopindex = 0;
									break;
								case 2:
									shopindex = 1;
									break;
								case 3:
									shopindex = 2;
									break;
								}
								itemindex = m_Shop[shopindex][m_ItemUseIndex
										+ m_ItemShowIndex * 5];
								// A purchase is refused when the count already held is at
								// ITEMMAXNUM, so the quantity range below always has at least one
								// step. The break leaves the menu switch without opening the
								// quantity box.
								if (Define.ITEMMAXNUM <= g_Global.m_ResManager
										.GetItemCount(itemindex)) {
									g_Global.m_ScriptManager.AddCommand(
											new String[][] { new String[] {
													"`20", "已达物品上限。" } },
											false);
									break;
								}
								m_ItemSubState = 2;
								m_ItemNum = 1;
								m_SelectBoardIndex = 0;
							}
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_RSOFT)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[1])) {
							m_ItemSubState = 0;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_4
										| InputManager.K_LEFT)) {
							if (m_Shop[m_ItemTypeIndex] == null) {
								m_ItemSubState = 0;
								m_ItemUseIndex = 0;
								break;
							}
							if (m_ItemUseIndex == 0 | m_ItemUseIndex == 5
									| m_ItemUseIndex == 10) {
								m_ItemSubState = 0;
								m_ItemUseIndex = 0;
							} else
								--m_ItemUseIndex;
							m_CurScrollBarMoveTimes = m_ItemUseIndex / 5
									+ m_ItemShowIndex;
							m_InfoY = -20;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_6
										| InputManager.K_RIGHT)) {
							if (m_Shop[m_ItemTypeIndex] == null)
								break;
							if (m_ItemUseIndex == 4 | m_ItemUseIndex == 9
									| m_ItemUseIndex == 14)
							{
							} else {
								++m_ItemUseIndex;
							}
							m_CurScrollBarMoveTimes = m_ItemUseIndex / 5
									+ m_ItemShowIndex;
							m_InfoY = -20;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_2
										| InputManager.K_UP)) {
							if (m_Shop[m_ItemTypeIndex] == null)
								break;

							int itemlines;
							if (m_Shop[m_ItemTypeIndex].length % 5 == 0)
								itemlines = m_Shop[m_ItemTypeIndex].length / 5;
							else
								itemlines = m_Shop[m_ItemTypeIndex].length / 5 + 1;

							m_ItemUseIndex -= 5;
							if (m_ItemUseIndex < 0) {
								if (m_ItemShowIndex > 0) {
									--m_ItemShowIndex;
									m_ItemUseIndex += 5;
								} else {
									if (itemlines > 3)
										m_ItemShowIndex = itemlines - 3;
									m_ItemUseIndex += 15;
								}
							}
							if (--m_CurScrollBarMoveTimes < 0) {
								m_CurScrollBarMoveTimes = itemlines - 1;
							}
							m_InfoY = -20;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_8
										| InputManager.K_DOWN)) {
							if (m_Shop[m_ItemTypeIndex] == null)
								break;

							int itemlines;
							if (m_Shop[m_ItemTypeIndex].length % 5 == 0)
								itemlines = m_Shop[m_ItemTypeIndex].length / 5;
							else
								itemlines = m_Shop[m_ItemTypeIndex].length / 5 + 1;

							m_ItemUseIndex += 5;
							if (m_ItemUseIndex > 14) {
								if (m_ItemShowIndex < itemlines - 3) {
									++m_ItemShowIndex;
									m_ItemUseIndex -= 5;
								} else {
									m_ItemShowIndex = 0;
									m_ItemUseIndex -= 15;
								}
							}
							if (++m_CurScrollBarMoveTimes > itemlines - 1) {
								m_CurScrollBarMoveTimes = 0;
							}
							m_InfoY = -20;
						}
					} else if (m_ItemSubState == 2) {
						int itemindex;
						int shopindex = 0;
						switch (m_ItemTypeIndex + 1) {
						case 1:
							shopindex = 0;
							break;
						case 2:
							shopindex = 1;
							break;
						case 3:
							shopindex = 2;
							break;
						}
						itemindex = m_Shop[shopindex][m_ItemUseIndex
								+ m_ItemShowIndex * 5];
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_LSOFT
										| InputManager.K_FIRE
										| InputManager.K_5)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[0])) {

							int actorMoney = actor.GetPropertyValue(
									8, false);
							int upCostMoney = g_Global.m_ResManager
									.GetItem(
											itemindex,
											1)[9]
									* m_ItemNum;
							if (actorMoney >= upCostMoney) {
								actor.SetProperty(
										false,
										true,
										8,
										-g_Global.m_ResManager
												.GetItem(
														itemindex,
														1)[9]
												* m_ItemNum);
								actor.SetGoods(itemindex, m_ItemNum, true);
								SoftShowBag(actor);
								// After a purchase the cursor returns to the shop grid, where it
								// can buy again.
								m_ItemSubState = 1;
							} else
								IsSend(0);
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_RSOFT)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[1])) {
							m_ItemSubState = 1;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_4
										| InputManager.K_LEFT)) {
							// The buy quantity wraps between 1 and ITEMMAXNUM minus the amount
							// already held. With a cap of 99 and 90 held, it cycles 1..9.
							if (--m_ItemNum <= 0) {
								m_ItemNum = Define.ITEMMAXNUM
										- g_Global.m_ResManager
												.GetItemCount(itemindex);
							}
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_6
										| InputManager.K_RIGHT)) {
							if (++m_ItemNum > Define.ITEMMAXNUM
									- g_Global.m_ResManager
											.GetItemCount(itemindex)) {
								m_ItemNum = 1;
							}
						}
					}
				}
				break;
			}
			case 6: // 任务
				if (isMove) {
					if (g_Global.m_InputManager
							.isPressed(InputManager.K_4
									| InputManager.K_LEFT)) {
						m_MenuAni.SetAnimation(5);
						m_CurrentMenuState = 5;
						m_CurScrollBarMoveTimes = 0;
						m_ItemShowIndex = 0;
						m_ItemTypeIndex = 0;
					}

					else if (g_Global.m_InputManager
							.isPressed(InputManager.K_6
									| InputManager.K_RIGHT)) {
						m_MenuAni.SetAnimation(1);
						m_CurrentMenuState = 1;
					} else if ((g_Global.m_InputManager
							.isPressed(InputManager.K_LSOFT
									| InputManager.K_FIRE
									| InputManager.K_5
									| InputManager.K_8
									| InputManager.K_DOWN) || g_Global.m_InputManager
							.isPointerPressed(Define.OKCANEL[0]))) {
						isMove = false;
					}
					if (g_Global.m_InputManager
							.isPressed(InputManager.K_RSOFT)
							|| g_Global.m_InputManager
									.isPointerPressed(Define.OKCANEL[1])) {
						m_CurrentLogicState = 0;
						Script.isstarttime = true;
					}

				}

				else {
					if (m_QuestSubState == 0) {
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_LSOFT
										| InputManager.K_FIRE
										| InputManager.K_5)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[0])) {
							m_QuestSubState = 1;
							m_QuestIndex = 0;
							m_InfoY = -20;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_RSOFT)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[1])) {
							m_CurScrollBarMoveTimes = 0;
							m_SkillIndex = 0;
							m_SkillShowIndex = 0;
							isMove = true;
						}

						else if (g_Global.m_InputManager
								.isPressed(InputManager.K_2
										| InputManager.K_UP)) {
							if (--m_QuestTypeIndex < 0) {
								m_QuestTypeIndex = 0;
								isMove = true;
							}
							m_CurScrollBarMoveTimes = 0;
							m_QuestShowIndex = 0;
							m_QuestIndex = 0;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_8
										| InputManager.K_DOWN)) {
							if (++m_QuestTypeIndex > 1) {
								m_QuestTypeIndex = 1;
							}
							m_CurScrollBarMoveTimes = 0;
							m_QuestShowIndex = 0;
							m_QuestIndex = 0;
						}
					} else if (m_QuestSubState == 1) {
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_LSOFT
										| InputManager.K_5
										| InputManager.K_FIRE)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[0])) {
							// Only quests whose state is 2 or higher open the option board.
							if (g_Global.m_ResManager.GetQuestState(
									m_QuestShowIndex + m_QuestIndex,
									m_QuestTypeIndex + 1) >= 2) {
								m_QuestSubState = 2;
								m_SelectBoardIndex = 0;
							}
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_RSOFT)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[1])) {
							m_QuestSubState = 0;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_2
										| InputManager.K_UP)) {
							if (--m_QuestIndex < 0) {
								if (m_QuestShowIndex != 0)
									--m_QuestShowIndex;
								m_QuestIndex = 0;
							}
							if (--m_CurScrollBarMoveTimes < 0)
								m_CurScrollBarMoveTimes = 0;
							m_InfoY = -20;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_8
										| InputManager.K_DOWN)) {
							int questline = g_Global.m_ResManager
									.GetQuestSize(m_QuestTypeIndex + 1);
							// m_QuestIndex is the visible row (0..3) and m_QuestShowIndex the
							// scroll. Scrolling continues only while quests remain past the
							// current one, and the selected quest is their sum.
							if (++m_QuestIndex >= 4) {
								if (m_QuestShowIndex + m_QuestIndex < g_Global.m_ResManager
										.GetQuestSize(m_QuestTypeIndex + 1))
									++m_QuestShowIndex;
								m_QuestIndex = 4 - 1;
							}
							if (++m_CurScrollBarMoveTimes > questline - 1)
								m_CurScrollBarMoveTimes = questline - 1;
							m_InfoY = -20;
						}
					} else if (m_QuestSubState == 2) {
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_LSOFT
										| InputManager.K_5
										| InputManager.K_FIRE)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[0])) {
							if (m_QuestTypeIndex == 0) {
								if (m_SelectBoardIndex == 0) {
									m_help=null;
									String tmp=(String)g_Global.m_ResManager.GetQuestData(m_QuestTypeIndex + 1,m_QuestShowIndex + m_QuestIndex,1)+'\n'+
											(String)g_Global.m_ResManager.GetQuestData(m_QuestTypeIndex + 1,m_QuestShowIndex + m_QuestIndex,2);
									m_help=new HelpManager(g_Global.m_TextManager,g_Global.m_InputManager,tmp);
								} else if (m_SelectBoardIndex == 1) {
									m_QuestSubState = 1;
								}
							} else {
								if (m_SelectBoardIndex == 0) {
									// State 4 marks a quest as finished. Paying sets it to 4, so a
									// finished quest can't be paid for twice.
									if (g_Global.m_ResManager.GetQuestState(
											m_QuestShowIndex + m_QuestIndex,
											2) == 4) {
										g_Global.m_ScriptManager.AddCommand(
												new String[][] { new String[] {
														"`20", "该任务已完成" } },
												false);
									} else {
										// Field 9 of the quest data is a string cost parsed as an
										// int, so a non-numeric value throws
										// NumberFormatException.
										if (actor.GetPropertyValue(
												8, false) >= Integer
												.parseInt(g_Global.m_ResManager
														.GetQuestData(
																m_QuestTypeIndex + 1,
																m_QuestShowIndex
																		+ m_QuestIndex,
																9)
														.toString())) {
											actor.SetProperty(
													false,
													true,
													8,
													-(Integer
															.parseInt(g_Global.m_ResManager
																	.GetQuestData(
																			m_QuestTypeIndex + 1,
																			m_QuestShowIndex
																					+ m_QuestIndex,
																			9)
																	.toString())));
											g_Global.m_ResManager
													.SetQuestState(
															m_QuestShowIndex
																	+ m_QuestIndex,
															4,
															2,
															true);
											String name = (String) g_Global.m_ResManager
													.GetQuestData(
															2,
															m_QuestShowIndex
																	+ m_QuestIndex,
															1);
											g_Global.m_ScriptManager
													.AddCommand(new String[][] { new String[] {
															"`20", name
																	+ "\\n完成！" } },
															false);
											m_QuestSubState = 1;
										} else
											IsSend(0);
									}
								} else if (m_SelectBoardIndex == 1) {
									m_help=null;
									StringBuffer stb=new StringBuffer();
									stb.append( (String) g_Global.m_ResManager
											.GetQuestData(
													m_QuestTypeIndex + 1,
													m_QuestShowIndex
															+ m_QuestIndex,
													1));
									stb.append("\n");
									stb.append( (String) g_Global.m_ResManager
											.GetQuestData(
													m_QuestTypeIndex + 1,
													m_QuestShowIndex
															+ m_QuestIndex,
													2));
									stb.append("\n");
									// Each requirement row is [kind, id, required, current], where
									// kind 1 names a target to kill and any other kind an item.
									// Each award row is [kind, amount or id, count]: kind 1 is
									// money, 2 is experience, 3 uses its own label and 4 is an
									// item with its count in field 2.
									int questneed[][] = (int[][]) g_Global.m_ResManager.GetQuestData(m_QuestTypeIndex+ 1, m_QuestShowIndex+ m_QuestIndex, 7);
									int questaward[][] = (int[][]) g_Global.m_ResManager.GetQuestData(m_QuestTypeIndex+ 1, m_QuestShowIndex+ m_QuestIndex, 8);
									stb.append("任务要求:\n");
									int i;
									for(i=0;i<questneed.length;i++)
									{
										if(questneed[i][0] == 1)
											stb.append("需要杀死"+g_Global.m_ResManager.GetPropertyName(questneed[i][1])+":"+questneed[i][3]+"/"+questneed[i][2]+"\n");
										else 
											stb.append("需要得到"+GetItemName(questneed[i][1])+":"+questneed[i][3]+"/"+questneed[i][2]+"\n");
									}
									stb.append("任务奖励:");
									for(i=0;i<questaward.length;i++)
									{
										stb.append("\n");
										if(questaward[i][0] == 1)
											stb.append("得到金钱："+questaward[i][1]);
										else if(questaward[i][0] == 2)
											stb.append("得到经验："+questaward[i][1]);
										else if(questaward[i][0] ==3)
											stb.append("得到至情之心："+questaward[i][1]);
										else if(questaward[i][0] ==4)
											stb.append("得到物品："+GetItemName(questaward[i][1])+questaward[i][2]+"个");
									}
									
									m_help=new HelpManager(g_Global.m_TextManager,g_Global.m_InputManager,stb.toString());
								} else if (m_SelectBoardIndex == 2) {
									m_QuestSubState = 1;
								}
							}
						}
						else if (g_Global.m_InputManager
								.isPressed(InputManager.K_RSOFT)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[1])) {
							m_QuestSubState = 1;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_2
										| InputManager.K_UP)) {
							// 第一类任务只有两个选项，其他有三个
							if (m_QuestTypeIndex == 0) {
								if (--m_SelectBoardIndex < 0)
									m_SelectBoardIndex = 1;
							} else {
								if (--m_SelectBoardIndex < 0)
									m_SelectBoardIndex = 2;
							}
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_8
										| InputManager.K_DOWN)) {
							if (m_QuestTypeIndex == 0) {
								if (++m_SelectBoardIndex > 1)
									m_SelectBoardIndex = 0;
							} else {
								if (++m_SelectBoardIndex > 2)
									m_SelectBoardIndex = 0;
							}
						}
					} else if (m_QuestSubState == 3) {
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_RSOFT)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[1])) {
							m_QuestSubState = 1;
						}
					}
				}
				break;

			case 7:
				if (g_Global.m_InputManager
						.isPressed(InputManager.K_LSOFT
								| InputManager.K_5 | InputManager.K_FIRE)
						|| g_Global.m_InputManager
								.isPointerPressed(Define.OKCANEL[0])) {
					// Confirm unmutes and replays the saved track; cancel mutes and stops. Player
					// errors are printed and dropped so that the menu still returns to entry 0.
					try {
						g_Global.m_MediaManager.SetMute(false);
						g_Global.m_MediaManager.Play(
								g_Global.m_MediaManager.m_SaveIndex,
								"audio/midi", null, g_Global.m_MediaManager.m_SaveLoop);
					} catch (Exception e) {
						Exception error = e;
						error.printStackTrace();
					}
					m_MenuAni.SetAnimation(0);
					m_CurrentMenuState = 0;
				} else if (g_Global.m_InputManager
						.isPressed(InputManager.K_RSOFT)
						|| g_Global.m_InputManager
								.isPointerPressed(Define.OKCANEL[1])) {
					g_Global.m_MediaManager.SetMute(true);
					try {
						g_Global.m_MediaManager.Stop();
					} catch (Exception e) {
						Exception error = e;
						error.printStackTrace();
					}
					m_MenuAni.SetAnimation(0);
					m_CurrentMenuState = 0;
				}
				break;
			}
		}
			break;

		case 2: {
			// The collision box of the current menu frame is the bound passed to every minimap
			// move.
			int rw = m_MenuAni.getCollidesWidth(m_MenuAni.getSequenceFrame(), 0);
			int rh = m_MenuAni.getCollidesHeight(m_MenuAni.getSequenceFrame(), 0);
			if (g_Global.m_InputManager
					.isPressed(InputManager.K_RSOFT
							| InputManager.K_LSOFT)
					|| g_Global.m_InputManager
							.isPointerPressed(Define.OKCANEL[0])
					|| g_Global.m_InputManager
							.isPointerPressed(Define.OKCANEL[1])) {
				// Either soft key or either touch button closes the minimap straight back to state
				// 0.
				m_CurrentLogicState = 0;
			} else if (g_Global.m_InputManager
					.isKeyHolding(InputManager.K_2
							| InputManager.K_UP)) {
				// Holding a key moves the map 6 per frame in the opposite direction, so the view
				// moves toward the key.
				g_Global.m_MapManager.MoveMiniMap(0, 6, rw, rh);
			} else if (g_Global.m_InputManager
					.isKeyHolding(InputManager.K_8
							| InputManager.K_DOWN)) {
				g_Global.m_MapManager.MoveMiniMap(0, -6, rw, rh);
			} else if (g_Global.m_InputManager
					.isKeyHolding(InputManager.K_4
							| InputManager.K_LEFT)) {
				g_Global.m_MapManager.MoveMiniMap(6, 0, rw, rh);
			} else if (g_Global.m_InputManager
					.isKeyHolding(InputManager.K_6
							| InputManager.K_RIGHT)) {
				g_Global.m_MapManager.MoveMiniMap(-6, 0, rw, rh);
			}
			break;
		}
		}
	}
	}
