/*
 * Collects the project's constants in one class: UI keys, index codes that pick fields out of
 * monster, level-up, item and achievement data rows, sprite action numbers, screen and timing
 * settings, touch rectangles and colors. Sprite actions are laid out in blocks of four in the
 * order up, right, down, left, so an action is its block base plus a direction offset. Every
 * derived value is computed once when the class is initialized. This includes the touch rectangles
 * built from SCREEN_WIDTH, SCREEN_HEIGHT and the engine font, so later writes to the non-final
 * fields do not move them.
 */
package com.evvabex.Extend;

import com.game.Engine.Font;

/**
*宏定义(仅本工程使用)
*/
public final class Define
{
	//界面名称定义
	public static final String UI_TITLE					= "UI_0";
	/**
	 * The UI_* strings are keys for UIManager.AddUI; Initialize registers the scene screen under
	 * this key and the title screen under UI_TITLE.
	 */
	public static final String UI_SCENE					= "UI_1";
	public static final String UI_MENU					= "UI_2";
	public static final String UI_CUSTOM3				= "UI_3";
	
	
	//碰撞类型定义
	public static final byte COLLIDE_BLOCK				= 0;
	public static final byte COLLIDE_EVENT_1			= 1;
	public static final byte COLLIDE_EVENT_2			= 2;
	public static final byte COLLIDE_BODY				= 3;
	public static final byte COLLIDE_ATTACK				= 4;
	public static final byte COLLIDE_ACT_RANGE			= 5;
	/**
	 * Collision codes run from 0 to 6 without gaps, so a table indexed by collision kind needs
	 * seven slots.
	 */
	public static final byte COLLIDE_HPRECT				= 6;
	
	//碰撞检测点类型定义
	public static final byte POINT_NUM					= 1;
	public static final byte POINT_FIRE					= 2;
	public static final byte POINT_EVENT_2				= 3;
	
	//怪物属性定义
	public static final byte PROPERTY_HP				= 0;
	/**
	 * Used as indexes, the property codes 0 to 12 need a row of at least 13 entries to reach
	 * PROPERTY_ATTACKCOOLDOWN.
	 */
	public static final byte PROPERTY_MP				= 1;
	public static final byte PROPERTY_ACT				= 2;
	public static final byte PROPERTY_DEF				= 3;
	public static final byte PROPERTY_HITTING			= 4;
	public static final byte PROPERTY_HEDGE				= 5;
	public static final byte PROPERTY_CRIT				= 6;
	public static final byte PROPERTY_EXP				= 7;
	public static final byte PROPERTY_MONEY				= 8;
	public static final byte PROPERTY_LEVEL				= 9;
	public static final byte PROPERTY_HURTDELAY			= 10;	//被击种类分割用(怪受到攻击有"击退"和"经常"状态)
	public static final byte PROPERTY_BACKWARDPIXEL		= 11;	//后退象素
	public static final byte PROPERTY_ATTACKCOOLDOWN	= 12;	//攻击间隔
	
	//角色升级属性索引定义
	public static final byte LVUP_HP					= 0;
	public static final byte LVUP_MP					= 1;
	public static final byte LVUP_ACT					= 2;
	public static final byte LVUP_DEF					= 3;
	public static final byte LVUP_HITTING				= 4;
	public static final byte LVUP_HEDGE					= 5;
	public static final byte LVUP_CRIT					= 6;
	public static final byte LVUP_NEEDEXP				= 7;
	public static final byte LVUP_SKILLPOINT			= 8;
	/**
	 * LVUPDATALENGHT is one past the last level-up index, LVUP_SKILLPOINT (8), giving the nine
	 * slots of one level-up record.
	 */
	public static final int  LVUPDATALENGHT				= 9;
	//成就组件
	public static final byte ACHIEVEMENTCONUT			= 9;
	public static final byte ACHIEVEMENT_SMS		= (byte)0;
	public static final byte ACHIEVEMENT_LEVEL		= (byte)1;
	public static final byte ACHIEVEMENT_MONEY		= (byte)2;
	public static final byte ACHIEVEMENT_SKILL		= (byte)3;
	public static final byte ACHIEVEMENT_KILLCONUT	= (byte)4;
	public static final byte ACHIEVEMENT_EQUIPINDEX	= (byte)4;
	public static final byte ACHIEVEMENT_WEAPON		= (byte)5;
	public static final byte ACHIEVEMENT_MASTERQUEST= (byte)6;
	public static final byte ACHIEVEMENT_SECONDQUEST= (byte)7;
	public static final byte ACHIEVEMENT_BOSS		= (byte)8;
	/**
	 * Award codes start at 1, not 0, and run to 11; they are numbered separately from the
	 * achievement codes above.
	 */
	public static final byte ACHIEVEAWARD_ATTACK		= (byte)1;
	public static final byte ACHIEVEAWARD_DEF			= (byte)2;
	public static final byte ACHIEVEAWARD_CRIT			= (byte)3;
	public static final byte ACHIEVEAWARD_HITTING		= (byte)4;
	public static final byte ACHIEVEAWARD_DODGE			= (byte)5;
	public static final byte ACHIEVEAWARD_EXP			= (byte)6;
	public static final byte ACHIEVEAWARD_MONEY			= (byte)7;
	public static final byte ACHIEVEAWARD_DIZZINESSCHANGE	= (byte)8;
	public static final byte ACHIEVEAWARD_DIZZINESSTIMES	= (byte)9;
	public static final byte ACHIEVEAWARD_VAMPIRECHANGE		= (byte)10;
	public static final byte ACHIEVEAWARD_VAMPIREPERCENTAGE	= (byte)11;
	
	//角色装备物品属性定义
	//装备种类
	public static final byte ITEMTYPE_WEAPON			= 0;
	public static final byte ITEMTYPE_ARMOR				= 1;
	public static final byte ITEMTYPE_JEWELRY			= 2;
	public static final byte ITEMTYPE_DRUG				= 3;
	public static final byte ITEMTYPE_SPECIAL			= 4;
	/**
	 * ITEM_TYPE_COUNT follows the last kind: ITEMTYPE_SPECIAL (4) + 1 = 5 item kinds, so a kind
	 * added after SPECIAL needs this expression updated.
	 */
	public static final int ITEM_TYPE_COUNT				= ITEMTYPE_SPECIAL + 1;
	//属性
	public static final byte ITEM_ICON					= 0;
	public static final byte ITEM_SP3INDEX				= 1;
	//装备类(动作｜按键消息)
	public static final byte ITEM_CANBAYTIMES			= 16;
	/**
	 * Item field indexes are not declared in numeric order: 0 and 1 above, 2 to 9 here, then 11 to
	 * 13, 17 and 18, 10, 14 and 15, with 16 above this line. Together they cover 0 to 18, so a
	 * full item row has 19 entries.
	 */
	public static final byte ITEM_HP					= 2;
	public static final byte ITEM_MP					= 3;
	public static final byte ITEM_ACT					= 4;
	public static final byte ITEM_DEF					= 5;
	public static final byte ITEM_HEDGE					= 6;
	public static final byte ITEM_HITTING				= 7;
	public static final byte ITEM_CRIT					= 8;
	public static final byte ITEM_COST					= 9;
	public static final byte ITEM_CLASS					= 11;
	public static final byte ITEM_MAXCLASS				= 12;
	//物品局部分类
	public static final byte ITEM_NEXTITEMINDEX			= 13;
	//特殊道具种类
	public static final byte ITEM_MONEYADDPERBAY		= 17;
	public static final byte ITEM_UPDATECHARGE			= 18;
	
	public static final byte ITEM_TYPE					= 10;
	public static final byte ITEM_PAYFORCLASS			= 14;
	public static final byte ITEM_NEEDLEVEL				= 15;
	//武器特效索引
	public static final byte SPROPERTY_VAMPIRECHANGE	= 0;
	/**
	 * Weapon special-effect indexes run 0 to 3; ITEM_VAMPIRECHANGE and ITEM_VAMPIREPERCENTAGE
	 * further down reuse the values 0 and 1.
	 */
	public static final byte SPROPERTY_VAMPIREPERCENTAGE= 1;
	public static final byte SPROPERTY_DIZZINESSCHANGE	= 2;
	public static final byte SPROPERTY_DIZZINESSTIMES	= 3;
	
	//角色动作
	public static final byte SPRITE_IDLE_UP				= 0;
	/**
	 * Each basic action takes four consecutive codes in the order up, right, down, left; for
	 * example, walking left is SPRITE_WALK_UP (4) + 3 = 7, and dying facing right is 16 + 1 = 17.
	 */
	public static final byte SPRITE_IDLE_RIGHT			= 1;
	public static final byte SPRITE_IDLE_DOWN			= 2;
	public static final byte SPRITE_IDLE_LEFT			= 3;
	
	public static final byte SPRITE_WALK_UP				= 4;
	public static final byte SPRITE_WALK_RIGHT			= 5;
	public static final byte SPRITE_WALK_DOWN			= 6;
	public static final byte SPRITE_WALK_LEFT			= 7;
	
	public static final byte SPRITE_SPELL_UP			= 8;
	public static final byte SPRITE_SPELL_RIGHT			= 9;
	public static final byte SPRITE_SPELL_DOWN			= 10;
	public static final byte SPRITE_SPELL_LEFT			= 11;
	
	public static final byte SPRITE_HURT_UP				= 12;
	public static final byte SPRITE_HURT_RIGHT			= 13;
	public static final byte SPRITE_HURT_DOWN			= 14;
	public static final byte SPRITE_HURT_LEFT			= 15;
	
	public static final byte SPRITE_DEAD_UP				= 16;
	public static final byte SPRITE_DEAD_RIGHT			= 17;
	public static final byte SPRITE_DEAD_DOWN			= 18;
	public static final byte SPRITE_DEAD_LEFT			= 19;

	/**
	 * The kongfu block starts at 36 because codes 20 to 35 are taken by the four attack arrays
	 * below.
	 */
	public static final byte SPRITE_KONGFU_1_UP			= 36;
	public static final byte SPRITE_KONGFU_1_RIGHT		= 37;
	public static final byte SPRITE_KONGFU_1_DOWN		= 38;
	public static final byte SPRITE_KONGFU_1_LEFT		= 39;
	
	public static final byte MAGICTYPE_MAGIC			= 1;
	public static final byte MAGICYTPE_KONGFU			= 2;
	public static final byte MAGICYTPE_FULLSCREEN		= 3;

	/**
	 * Each direction has four attack actions, one per array slot, and the arrays keep the same
	 * direction order. Slot i facing down is 28 + i, so the third down attack (i = 2) is 30.
	 */
	public static final byte[] SPRITE_ATTACK_UP			= {(byte)20, (byte)21, (byte)22, (byte)23};
	public static final byte[] SPRITE_ATTACK_RIGHT		= {(byte)24, (byte)25, (byte)26, (byte)27};
	public static final byte[] SPRITE_ATTACK_DOWN		= {(byte)28, (byte)29, (byte)30, (byte)31};
	public static final byte[] SPRITE_ATTACK_LEFT		= {(byte)32, (byte)33, (byte)34, (byte)35};

	//物品限制属性
	public static int ITEMMAXNUM						= 99;
	public static final byte ITEM_VAMPIRECHANGE			= (byte)0;
	public static final byte ITEM_VAMPIREPERCENTAGE		= (byte)1;
	
	public static int STEPLONG							= 6;
	public static int FPS								= 25;
	/**
	 * COMBOATTACKTIMES is fixed at class initialization from FPS's starting value: 25 * 5 = 125,
	 * five seconds' worth at FPS per second. Assigning FPS later does not change it.
	 */
	public static final int COMBOATTACKTIMES			= FPS * 5;
	public static int MAP_BLOCK_VALUE					= 116;
	public static int TILE_SIZE							= 24;
	public static int SCREEN_WIDTH						= 480;
	public static int SCREEN_HEIGHT						= 320;
	/**
	 * LOGOSHOWTIMES is 2 * 25 = 50, computed once from FPS's starting value; unlike
	 * COMBOATTACKTIMES it is not final and can be reassigned.
	 */
	public static int LOGOSHOWTIMES						= 2 * FPS;
	/**
	 * Font metrics are read when Define is first initialized, so the engine Font must be usable by
	 * then. FONTHEIGHT adds one to the font height for spacing. LRSOFT uses these values to size
	 * each soft-key rectangle two characters wide and one line high in a bottom corner.
	 */
	public static final int FONTWIDTH					= Font.charWidth('口');
	public static final int FONTHEIGHT					= Font.getHeight() + 1;
	public static int MAXLEVEL							= 99;
	//操作区域定义
	public static final int[][] GAMEPANEL					= {
															{0, SCREEN_HEIGHT - 14, 18, 14},//菜单
															{SCREEN_WIDTH - 16, SCREEN_HEIGHT - 16, 16, 16},//攻击
															{0, SCREEN_HEIGHT - 30, 18, 16},//商店
															{18, SCREEN_HEIGHT - 18, 16, 18},//←
															{35, SCREEN_HEIGHT - 18, 16, 18},//→
															{51, SCREEN_HEIGHT - 18, 16, 18},//↓
															{SCREEN_WIDTH - 57, SCREEN_HEIGHT - 24, 24, 24},//技能1
															{SCREEN_WIDTH - 18, SCREEN_HEIGHT - 35, 18, 18},//技能4
															{SCREEN_WIDTH - 34, SCREEN_HEIGHT - 25, 18, 18}//技能2
														};
	/**
	 * These rectangles use fixed coordinates. GAMEPANEL above instead places its {x, y, width,
	 * height} entries as offsets from the screen's bottom and right edges; at 480x320 the attack
	 * rectangle is {464, 304, 16, 16}.
	 */
	public static final int[][] OKCANEL					= {{33, 240, 22, 22}, {185, 240, 22, 22}};
	public static final int[][] MUSICRECT				= {{50, 170, 28, 28}, {160, 170, 28, 28}};
	public static final int[][] SAVE					= {{55, 210, 28, 28}, {160, 210, 28, 28}};
	//L/R左右软键区域
	public static final int[][] LRSOFT					= {
															{0, SCREEN_HEIGHT - FONTHEIGHT, FONTWIDTH * 2, FONTHEIGHT},
															{SCREEN_WIDTH - FONTWIDTH * 2, SCREEN_HEIGHT - FONTHEIGHT, FONTWIDTH * 2, FONTHEIGHT}
														};
	//颜色定义
	public static final int PANELCOLOR					= 0x0e1a1e;
	public static final int HIGHLIGHTBOARD				= 0x1d4759;
	public static final int LOWLIGHTBOARD				= 0x0e1a1e;
	/**
	 * TEXT_COLOR holds ten 0xRRGGBB values; index 1 is black and the last three repeat white.
	 */
	public static final int[] TEXT_COLOR				= {
															0xffffff,
															0,
															0xffff00,
															0x00ff00,
															0xff00ff,
															0xff8000,
															0x36f7e7,
															0xffffff,
															0xffffff,
															0xffffff
														};

	//经验表
	public static int[] Exp = null;
}
