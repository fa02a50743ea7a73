/*
 * Runs the main play scene: it builds a scene from a .sce resource, then each frame moves sprites,
 * resolves melee, bullet and magic hits, drops and effects, paints map, sprites, HUD and a
 * multi-screen pause menu, and turns keys and taps into state changes. m_SprVec holds the scene's
 * sprites with the player at index 0, which Update, Paint, KeyProcess and most helpers read
 * unchecked, so a scene must be built first. m_CurrentLogicState, m_CurrentMenuState and
 * per-screen sub-states, changed by KeyProcess and read by Paint, form the menu state machine.
 * Save and Load share one ordered byte layout.
 */
package com.evvabex.Custom;
import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.game.Engine.RecordStore;
import com.evvabex.Extend.Define;
import com.evvabex.Extend.Framework;
import com.evvabex.Extend.Script;
import com.evvabex.arpgengine.AniManager;
import com.evvabex.arpgengine.EffectMananger;
import com.evvabex.arpgengine.HelpManager;
import com.evvabex.arpgengine.InputManager;
import com.evvabex.arpgengine.MapManager;
import com.evvabex.arpgengine.MathFPManager;
import com.evvabex.arpgengine.ResManager;
import com.evvabex.arpgengine.ScriptManager;
import com.evvabex.arpgengine.SysManager;
import com.evvabex.arpgengine.ToolsManager;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

//主界面
public class UI_Scene implements Framework {

	// 碰撞触发区
	public class Collide {
		/**
		 * The four edges are map coordinates. The scene reader stores m_Right as left plus width
		 * and m_Bottom as top plus height, so getWidth and getHeight give back the sizes written
		 * in the scene file.
		 */
		public short m_Bottom;
		/**
		 * Command rows read for this rectangle by readCommandArray. Update passes the whole
		 * m_CollideVec to actor.TriggerRect and queues whatever command table comes back.
		 */
		public String[][] m_Command;
		/**
		 * m_Index and m_Type are the rectangle's number and function byte as read from the scene
		 * file; this class stores them without testing them.
		 */
		public byte m_Index;
		public short m_Left;
		public short m_Right;
		public short m_Top;
		public byte m_Type;

		/**
		 * The difference is cast back to short to match the fields: a rectangle read at left 100
		 * with width 40 has m_Right 140, and this returns 40.
		 */
		public short getWidth() {
			return (short) (m_Right - m_Left);
		}

		public short getHeight() {
			return (short) (m_Bottom - m_Top);
		}
	}

	/**
	 * A drop lying on the map. Index is an item number, or -1 for a money drop. DrawX and DrawY
	 * are map coordinates that UpdateGetItem moves toward the player each play frame until they
	 * equal the player's position.
	 */
	public class GetItem{
		public int Index;
		public int DrawX;
		public int DrawY;
		public GetItem(int index,int x,int y){
			Index=index;
			DrawX=x;
			DrawY=y;
		}
	}

	/**
	 * A hit spark. All sparks share the static m_HitEffect animation: each Draw sets that
	 * animation's start frame and position just before drawing, so one AniManager serves any
	 * number of sparks drawn one after another.
	 */
	public class HitEffect{
		public HitEffect(int x,int y){
			this.x=x;
			this.y=y;
			num=0;
		}
		public void Draw(Graphics g,int offx,int offy){
			// num advances once per Update and is shifted right by two, so each animation frame is
			// shown for four updates; num 9 selects frame 2.
			m_HitEffect.SetStartFrame(num>>2);
			m_HitEffect.SetPostion(this.x, this.y);
			m_HitEffect.DrawAnimation(g, offx, offy);
		}
		/**
		 * Called once per play frame by Update, apart from painting, so spark timing follows
		 * updates rather than paints.
		 */
		public void Update(){
			num++;
		}
		public boolean Release(){
			// True once num>>2 reaches the frame count read from animation 0 in the constructor.
			// With 6 frames that happens at num 24, and Update then removes the spark.
			return ((num>>2)>=m_HitEffect_MaxFrame);
		}
		public int m_sprIndex;
		public int x,y;
		public int num;
	}

	/**
	 * A floating number queued by AddStateNum and used up by drawStateNum. Type picks the digit
	 * set in Number (0 or 1), Times is the current step in TrackLine_1, BeginFrame is how many
	 * paints to wait before it first shows, and SkipedFrame counts the paints waited so far.
	 */
	public class StateNumStruct
	{
		public int Num;
		public int DrawX;
		public int DrawY;
		public byte Type;
		public byte Times;
		public byte BeginFrame;
		public byte SkipedFrame;

		/**
		 * SkipedFrame keeps its default of 0 here. drawStateNum pre-increments it, so a number
		 * with BeginFrame 0 or 1 appears on the first paint and one with BeginFrame 3 on the
		 * third.
		 */
		public StateNumStruct(int num, int x, int y, byte type, byte times, byte beginframe)
		{
			Num = num;
			DrawX = x;
			DrawY = y;
			Type = type;
			Times = times;
			BeginFrame = beginframe;
		}
	}

	/**
	 * Values for m_CurrentLogicState: play, the pause menu, and a mini-map view in which held
	 * direction keys move the mini-map and a soft key returns to play.
	 */
	public static final int GS_GAMELOGIC = 0;
	public static final int GS_MENULOGIC = 1;
	public static final int GS_MAPLOGIC = 2;

	/**
	 * Direction key last set by a touch on the on-screen pad. pointerDragged compares the new zone
	 * against it, so sliding within one pad zone does not set the same key again.
	 */
	public static int dirctcode;
	/**
	 * While true, cursors, highlights, the skill arrow and info text are not drawn.
	 */
	//UI 移动中,不能选择物品
	public static boolean isMove;
	/**
	 * DrawGameUI draws the status panel only while setShowTouch is true and the touch buttons only
	 * while both flags are; pointerPressed turns taps into keys only while setShowTouch is true.
	 * The constructor and Load set both to true.
	 */
	public static boolean isShowTouch;
	public static boolean setShowTouch;

	// Offsets (dx, dy) applied per frame to a floating state number
	private static final byte[][] TrackLine_1 = new byte[][] { { 1, -2 },
			{ 1, -2 }, { 1, -2 }, { 1, -2 }, { 0, -2 }, { 0, -1 }, { 0, -1 },
			{ -1, -1 }, { -1, 0 }, { 0, 0 }, { 0, 0 } };

	/**
	 * AttackCombo calls since the last counted hit; AttackCombo clears the combo once this passes
	 * COMBOTIMES. Paint calls AttackCombo once every frame and a second time while the combo is
	 * non-zero, so the window is counted in calls rather than frames.
	 */
	public int m_ComboTimesCount = 0;
	/**
	 * Define.FPS times three; with FPS 15 a combo survives 45 AttackCombo calls without a new hit.
	 */
	public static final int COMBOTIMES = Define.FPS * 3;
	/**
	 * Static, so the player sprite outlives a scene: ReleaseRes releases only sprites from index 1
	 * up, and CreateRes inserts element 0 of this list at the front of the new m_SprVec. Load
	 * clears it and adds the player it rebuilds from the save.
	 */
	public static Vector m_PlayerVec = new Vector();
	/**
	 * Static list of all scene sprites in scene-file order, with the player inserted at index 0.
	 * Combat treats index 0 as the attacker and every other entry as a possible target.
	 */
	public static Vector m_SprVec = new Vector();
	/**
	 * Scratch list refilled by DrawSprite for each layer. It mixes Sprite objects with Integer
	 * indices of the map's front-layer animations, and DrawSprite tells them apart with
	 * instanceof.
	 */
	public Vector m_Sort = new Vector();
	/**
	 * Pending floating numbers as StateNumStruct entries; drawStateNum removes each one after its
	 * last step along TrackLine_1.
	 */
	public Vector StateNum = new Vector();

	/**
	 * Scene number, player x, player y and player animation. LoadScene fills all four from script
	 * arguments for CreateRes to use; Load refills only the scene number, since the player's
	 * position comes from the saved sprite.
	 */
	public static int[] m_SceneData = new int[4];// 地图编号、x、y、动画

	/**
	 * Running totals per achievement type, kept by CheckAchievement. Save writes each as a short
	 * and Load reads each back as a short, so totals above 32767 do not come back unchanged.
	 */
	public static int[] m_ActorAchievementCount = new int[Define.ACHIEVEMENTCONUT];
	/**
	 * Red, green and blue components passed to g.setColor when m_FlashScreen fills the whole
	 * screen at the end of Paint.
	 */
	public static int[] m_FlashColor = new int[3];
	public static long m_StartTimes = 0;
	public static long m_EndTimes = 0;

	//碰撞数据
	public Vector m_CollideVec = new Vector();
	/**
	 * Live Bullet objects. They enter through the list passed to AttackEstimate, and Update
	 * removes a bullet once it is dismissed or has reached its target.
	 */
	public Vector m_BulletVec = new Vector();
	/**
	 * Live Magic objects, filled by Sprite.ShellMagic for sprites with a pending magic key; Update
	 * removes each once its Release returns true.
	 */
	public Vector m_MagicVec = new Vector();
	/**
	 * Drops created when a target dies. Update moves them toward the player and grants each on
	 * arrival, and Paint draws them before the sprites.
	 */
	public Vector m_GetItemVec = new Vector();
	/**
	 * Hit sparks created for each landed melee hit; Update advances and removes them, and Paint
	 * draws them over the sprites.
	 */
	public Vector m_HitEffectVec = new Vector();
	/**
	 * Used only as the outer instance for the inner CMyFile reader that CreateRes and Load open
	 * scene files with.
	 */
	private ToolsManager m_tools = new ToolsManager();
	private ToolsManager.CMyFile m_File = null;
	/**
	 * Save flag byte read from each scene file header in CreateRes and Load; this class stores it
	 * but does not read it.
	 */
	public byte m_CanSave = 0;
	/**
	 * Controller handed to every Sprite built here, scene sprites and the loaded player alike.
	 */
	public SpriteControl m_SpriteContorl = null;
	/**
	 * Two digit sets of ten images each, from /system/number1 and /system/number2.
	 * StateNumStruct.Type indexes the set, so Type must be 0 or 1.
	 */
	private Image[][] Number = null;
	/**
	 * This class never assigns it. When non-null, Paint draws it at the screen centre above the
	 * scene and messages, before the menu layers.
	 */
	public Image m_ShowImg = null;

	/**
	 * Static because every HitEffect draws through it. The constructor loads it and stores the
	 * frame count of its animation 0 in m_HitEffect_MaxFrame, which HitEffect.Release compares
	 * against.
	 */
	public static AniManager m_HitEffect;
	public static int m_HitEffect_MaxFrame;
	public Image m_KillImg = null;
	public Image m_ComboImg = null;
	public Image m_DropItemIcon = null;
	/**
	 * Saved and loaded as a length-prefixed list of shorts. ReleaseRes sets it to null, and a
	 * saved length of 0 makes Load leave it as it is.
	 */
	public short[] m_CanAccessTirgetRect = null;
	/**
	 * Hits in the current combo, capped at 999 by AttackCombo and reset to 0 by ReleaseRes and by
	 * the AttackCombo timeout.
	 */
	public int m_ComboCount = 0;

	public int m_RecordIndex = 0;
	/**
	 * Step of the scroll-bar thumb, shared by the skill, bag, shop and quest lists. DrawScrollBar
	 * places the thumb at this step out of the list's line count minus one.
	 */
	public int m_CurScrollBarMoveTimes = 0;
	/**
	 * While false, Paint covers the whole frame in black after drawing the scene. CreateRes and
	 * Load set it false, and nothing in this class sets it true.
	 */
	public boolean m_OpenScene = false;
	public boolean m_FlashScreen = false;
	/**
	 * Paint draws m_LvUpEffect while this is true and clears it once the animation reports
	 * completion.
	 */
	public boolean m_ActorLvUp = true;
	/**
	 * Sprite m_Index values skipped by the update loop, melee and magic targeting, and drawing;
	 * null means nothing is skipped. ReleaseRes resets it to null.
	 */
	public short[] m_IngoreMonster = null;
	/**
	 * Time stamps of the two save slots. SaveRmsDateInfo writes slot n into element n-1 and stores
	 * both; LoadRmsDateInfo reads both back.
	 */
	public String[] m_RmsDateInfo = new String[] { "无存档", "无存档" };
	/**
	 * When non-null, Paint draws it first and then draws the main map with Define.TILE_SIZE*6 as
	 * the second DrawbackMap argument instead of 0. This class never assigns it.
	 */
	MapManager m_ScrollMap = null;
	MessageQueues m_MsgQueue = null;
	public AniManager m_AniDizziness = null;
	public AniManager m_LvUpEffect = null;
	/**
	 * Three shop lists of item numbers, one per shop tab. A null list is an empty tab: Paint shows
	 * nothing for it, the shop keys skip it, and Save writes its length as -1.
	 */
	public short[][] m_Shop = new short[3][];
	/**
	 * The bag filtered by the current tab, rebuilt by SoftShowBag. Screens address it as
	 * m_ItemShowIndex*5 + m_ItemUseIndex, five items per row.
	 */
	public Vector m_ShowItem = new Vector();
	/**
	 * One icon strip per item type, loaded from /system/101.png upward; an item's field 0 picks a
	 * square cell down its type's strip.
	 */
	public Image[] m_ItemIcon = null;

	/**
	 * Line height used only to decide whether a description box scrolls: text scrolls when its
	 * wrapped line count exceeds the box height divided by this value, and the scroll restarts
	 * after this many pixels per line.
	 */
	private static byte JIANGE = 24;

	/**
	 * Screen numbers for m_CurrentMenuState. KeyProcess sets m_MenuAni to the animation with the
	 * same number when moving between screens 1 to 6, and Paint chooses what to draw from that
	 * animation number.
	 */
	public final static byte MENU_SYSTEM = 0;
	public final static byte MENU_PROPERTY = 1;
	public final static byte MENU_SKILL = 2;
	public final static byte MENU_ITEM = 3;
	public final static byte MENU_ACHIEVEMENT = 4;
	public final static byte MENU_SHOP = 5;
	public final static byte MENU_QUEST = 6;
	public final static byte MENU_SETTING = 7;
	public final static byte UI_SYSTEM = 0;
	public final static byte UI_PROPERTY = 1;
	public final static byte UI_SKILL = 2;
	public final static byte UI_ITEM = 3;
	public final static byte UI_ACHIEVEMENT = 4;
	public final static byte UI_SHOP = 5;
	public final static byte UI_QUEST = 6;
	public final static byte UI_MAP = 7;
	public final static byte UI_SETTING = 8;
	/**
	 * Rows in the system menu: m_SystemMenuIndex wraps within 0 to SYSTEMCOUNT-1, and Paint cuts
	 * image 6 into this many equal horizontal strips to show the highlighted row.
	 */
	public static int SYSTEMCOUNT = 10;

	/**
	 * Face-marker animation for NPCs. QuestFace maps a sprite's quest state to one of its
	 * animation numbers, and the frame count of that animation is stored on the sprite.
	 */
	public static AniManager m_FaceAni = null;

	/**
	 * Top-left corner of the attack-button art. The fire zone and the four skill-key zones are
	 * offsets from this point, both where DrawGameUI draws them and where pointerPressed tests
	 * taps.
	 */
	public static int m_Attkey_x = 323;
	public static int m_Attkey_y = 160;
	public static int m_Att_x = 60;
	public static int m_Att_y = 62;
	public static int m_Att_w = 100;
	/**
	 * While true, damage to the player is still applied but the low-HP item use and the IsDead
	 * check are skipped in every hit path.
	 */
	public static boolean Isefeat = false;
	/**
	 * When false, Paint skips drawing the map background; sprites and effects are still drawn over
	 * the black fill.
	 */
	public static boolean isShowmap = true;

	/**
	 * Vertical scroll of the description text. Key handlers set it to -20 whenever the selection
	 * changes, which draws the text 20 pixels below the box top; Paint then resets it to 0 for
	 * short text or advances it one pixel per frame.
	 */
	private int m_InfoY = 0;
	/**
	 * Indexed by the quest state FindQueststate returns, so that state must be 0 to 4. -1 means no
	 * face marker; other entries are animation numbers in m_FaceAni.
	 */
	public static int[] QuestFace = new int[] { -1, 6, 8, 7, -1 };

	/**
	 * Outcome of the last request. IsSend and IsDead reset it to 0 and Update treats 1 as success;
	 * this class never sets it to 1.
	 */
	public static int m_result = 0;
	/**
	 * Set by IsSend. Update reports the outcome once the system state is no longer 7, then clears
	 * the flag.
	 */
	public static boolean isSend = false;
	/**
	 * When set, the next play update tests the player against the trigger rectangles once; the
	 * flag is cleared before the test.
	 */
	public static boolean isTriggerRect = false;
	/**
	 * Pointer id holding the direction pad, or -1 when no touch holds it; taken from
	 * SysManager.mtiddown when a pad zone is tapped.
	 */
	public static int dirctid = -1;

	//Menu
	/** 菜单动画 */
	public AniManager m_MenuAni = null;
	/** 当前逻辑状态 */
	public int m_CurrentLogicState = GS_GAMELOGIC;
	/** 当前菜单状态 */
	public int m_CurrentMenuState = 0;
	/**
	 * 0 while the achievement tabs are active, 1 while picking one of nine cells, 2 while the
	 * equip-or-back board is open.
	 */
	public int m_AchievementSubState = 0;

	/**
	 * Shared by the bag and shop screens. Bag: 0 tab list, 2 item grid, 3 action board, 4 upgrade
	 * of a bag item, 5 upgrade of the equipped item, 6 equip comparison, 7 sell count. Shop: 0 tab
	 * list, 1 item grid, 2 buy count.
	 */
	public int m_ItemSubState = 0;

	/**
	 * Unit count on the buy or sell board, kept between 1 and the allowed maximum by the left and
	 * right keys.
	 */
	public int m_ItemNum = 0;

	/**
	 * 0 on the quest-type list, 1 on the quest list, 2 with the action board open, 3 on the
	 * details panel.
	 */
	public int m_QuestSubState = 0;

	/**
	 * 0 while moving through the skill list, 1 while the upgrade board is open.
	 */
	public int m_SkillSubState = 0;

	/**
	 * Selected row of the system menu; confirming copies it into ScriptManager.m_Mem[20] for
	 * scripts to read.
	 */
	public int m_SystemMenuIndex = 0;
	/**
	 * m_SkillIndex is the highlighted row among three visible skills and m_SkillShowIndex the
	 * first visible skill, so the chosen skill is actor.m_Skill[m_SkillIndex + m_SkillShowIndex].
	 */
	public int m_SkillIndex = 0;
	public int m_SkillShowIndex = 0;
	// 物品界面
	public int m_ItemTypeIndex = 0;
	/**
	 * 0 or 1. Quest data and state calls pass m_QuestTypeIndex+1 as the type, and m_QuestShowIndex
	 * is the first of the four visible quests.
	 */
	public int m_QuestTypeIndex = 0;
	public int m_QuestShowIndex = 0;
	/**
	 * Highlighted option on whichever select board is open; each board wraps it within its own
	 * option count.
	 */
	public int m_SelectBoardIndex = 0;

	/** 成就子目录指针 */
	public int m_AchievementIndex = 0;
	/** 任务子目录指针 */
	public int m_QuestIndex = 0;

	/** 物品子目录使用物品指针 */
	public int m_ItemUseIndex = 0;
	/**
	 * First visible row of the five-column item grid. With m_ItemUseIndex running 0 to 14 over the
	 * three visible rows, the chosen slot is m_ItemShowIndex*5 + m_ItemUseIndex.
	 */
	public int m_ItemShowIndex = 0;
	//判断选择了哪一项属性
	public int m_SelectAction = 0;

	/**
	 * Screen centre. Menu positions are this point plus reference points of the current m_MenuAni
	 * frame.
	 */
	private int m_UIReferencePosX = Define.SCREEN_WIDTH / 2;
	private int m_UIReferencePosY = Define.SCREEN_HEIGHT / 2;
	public Image[] m_UIImage = null;
	public Image m_AchievementIcon = null;
	public Image m_EquipIcon = null;
	//文字面板
	public Image m_PanelImg = null;
	public Image m_ScrollBar = null;
	// 金钱动态数据
	public Image m_MoneyImg = null;
	//数值
	public Image m_RedNumImg = null;
	public Image m_GrueenNumImg = null;
	public Image m_PlusImg = null;
	public Image m_MinusImg = null;
	public Image m_BuySellImg = null;
	public Image m_ArrowImg = null;
	/**
	 * Selection-corner image. The constructor halves its width and height into 边框宽 and 边框高, the
	 * size of the one quarter DrawFrame shows at each corner.
	 */
	public Image 选中边框图 = null;
	public Image m_Clew = null;
	public Image m_Shunt = null;
	public Image m_Space = null;
	public Image m_WayBack = null;
	public Image m_WayBlock1 = null;
	public Image m_WayBlock2 = null;

	/**
	 * Positions of the three extra touch buttons. pointerPressed maps a tap on m_Clew to K_STAR,
	 * on m_Shunt to K_0 and on m_Space to K_POUND, using each image's size as the zone.
	 */
	public int m_Clew_x = 1;
	public int m_Clew_y = 70;
	public int m_Shunt_x = 420;
	public int m_Shunt_y = 100;
	public int m_Space_x = 212;
	public int m_Space_y = 266;
	public int 边框宽;
	public int 边框高;
	/**
	 * Width of the pad background; the pad layout in the constructor also uses it as the
	 * background's height.
	 */
	public int m_WayBack_w;
	/**
	 * The pad block images are strips of four equal frames, so a block's width is a quarter of its
	 * image.
	 */
	public static int m_WayBlock1_w;
	public static int m_WayBlock1_h;
	public int m_WayBlock2_w;
	public int m_WayBlock2_h;
	/**
	 * Static top-left positions of the up and down pad blocks, set in the constructor; the left
	 * and right positions are instance fields.
	 */
	public static int m_WayBlock_x1;
	public static int m_WayBlock_y1;
	public static int m_WayBlock_x2;
	public static int m_WayBlock_y2;
	public int m_WayBlock_x3;
	public int m_WayBlock_y3;
	public int m_WayBlock_x4;
	public int m_WayBlock_y4;
	/**
	 * Top-left of the direction-pad art. Its touch zones in pointerPressed are fixed rectangles
	 * and do not follow these values.
	 */
	public int m_Way_x = 4;
	public int m_Way_y = 165;

	/**
	 * Attack-button art and the cover image for a skill key; the cover's size is the skill key's
	 * size in both drawing and touch tests.
	 */
	public Image m_Attkey;
	public Image m_Attshut;
	/**
	 * Offsets of the four skill keys from m_Attkey_x and m_Attkey_y. pointerPressed maps them in
	 * order to K_1, K_3, K_7 and K_9, and DrawGameUI draws hot keys 0 to 3 at them.
	 */
	public int m_mAtt_x1 = 8;
	public int m_mAtt_y1 = 107;
	public int m_mAtt_x2 = 0;
	public int m_mAtt_y2 = 46;
	public int m_mAtt_x3 = 44;
	public int m_mAtt_y3 = 0;
	public int m_mAtt_x4 = 106;
	public int m_mAtt_y4 = 9;
	public int m_mAtt_w;
	public int m_mAtt_h;

	//技能箭头
	public Image m_uparr;
	public Image m_smallImg = null;
	/**
	 * When non-null a help text panel takes over: Update feeds it keys only, Paint draws only it,
	 * KeyProcess ignores input, and taps go to it. Update releases it once its m_Exit flag is set.
	 */
	public HelpManager m_help = null;

	/**
	 * Bounce state of the skill-list arrow. Once started, uparrnum steps between -5 and 0 and is
	 * added to the arrow's y, and uparr tells which way it is moving.
	 */
	public boolean uparr = false;
	public byte uparrnum = 0;
	/**
	 * Corner animation of DrawFrame: FrameOffset swings between -3 and 3, one step per call, and
	 * FrameOffsetstate gives the direction.
	 */
	public int FrameOffset = 0;
	public boolean FrameOffsetstate = true;
	/**
	 * Argument sent in the `30 command for each value of sendindex (0, 1 and 2). Update chooses
	 * its success and failure commands from the same index.
	 */
	String[] sendnum = new String[] { "2", "4", "5" };
	int sendindex = 0;

	/**
	 * Loads every image and animation this screen uses. One try covers the whole sequence, so a
	 * failure prints its trace and leaves every field after the failing load null.
	 */
	public UI_Scene() {
		try {
			m_MsgQueue = new MessageQueues();
			m_SpriteContorl = new SpriteControl(g_Global);
			// Number is null for a new instance; the guard lets the block run only once.
			if (Number == null) {
				Number = new Image[2][10];
				for (int i = 0; i < Number[0].length; i++) {
					Number[0][i] = Image.createImage("/system/number1/" + i
							+ ".png");
				}
				// Both loops take their bound from Number[0].length, so both digit sets hold ten
				// images.
				for (int i = 0; i < Number[0].length; i++) {
					Number[1][i] = Image.createImage("/system/number2/" + i
							+ ".png");
				}
			}

			if (m_MenuAni == null) {
				m_MenuAni = new AniManager("/system/0/0.sp2", "/system/0/0");
				m_MenuAni.SetPostion(m_UIReferencePosX, m_UIReferencePosY);
			}

			// m_FaceAni is static, so a face animation loaded by an earlier instance is kept
			// unless Release cleared it.
			if (m_FaceAni == null) {
				m_FaceAni = new AniManager("/system/6/6.sp2", "/system/6/6");
			}

			if (m_UIImage == null) {
				// Twenty-two images, /system/0.png to /system/21.png; Paint and DrawGameUI pick
				// them by fixed index.
				m_UIImage = new Image[22];
				for (int i = 0; i < m_UIImage.length; i++) {
					m_UIImage[i] = Image.createImage("/system/" + i + ".png");
				}
			}
			if (m_ItemIcon == null) {
				m_ItemIcon = new Image[Define.ITEM_TYPE_COUNT];
				for (int i = 0; i < m_ItemIcon.length; i++) {
					m_ItemIcon[i] = Image.createImage("/system/" + (101 + i)
							+ ".png");
				}
			}

			if (m_AniDizziness == null) {
				m_AniDizziness = new AniManager("/system/13/13.sp2",
						"/system/13/13");
			}
			if (m_LvUpEffect == null) {
				m_LvUpEffect = new AniManager("/system/12/12.sp2",
						"/system/12/12");
			}
			m_KillImg = Image.createImage("/system/107.png");
			m_ComboImg = Image.createImage("/system/108.png");
			m_AchievementIcon = Image.createImage("/system/109.png");
			m_DropItemIcon = Image.createImage("/system/111.png");
			m_PanelImg = Image.createImage("/system/112.png");
			m_EquipIcon = Image.createImage("/system/113.png");
			m_ScrollBar = Image.createImage("/system/114.png");
			m_MoneyImg = Image.createImage("/system/115.png");
			m_RedNumImg = Image.createImage("/system/118.png");
			m_GrueenNumImg = Image.createImage("/system/119.png");
			m_PlusImg = Image.createImage("/system/117.png");
			m_MinusImg = Image.createImage("/system/116.png");
			m_BuySellImg = Image.createImage("/system/120.png");
			m_ArrowImg = Image.createImage("/system/121.png");
			选中边框图 = Image.createImage("/system/130.png");
			// The corner image holds four corners in two rows of two, so half its width and height
			// is the size of one corner.
			边框宽 = 选中边框图.getWidth() >> 1;
			边框高 = 选中边框图.getHeight() >> 1;

			m_Clew = Image.createImage("/system/144.png");
			m_Shunt = Image.createImage("/system/145.png");
			m_Space = Image.createImage("/system/150.png");
			m_WayBack = Image.createImage("/system/140.png");
			m_WayBlock1 = Image.createImage("/system/141.png");
			m_WayBlock2 = Image.createImage("/system/142.png");

			m_WayBack_w = m_WayBack.getWidth();
			// Quarter width: each block strip holds four frames side by side, and DrawGameUI shows
			// a frame by shifting the image left by frame times this width.
			m_WayBlock1_w = m_WayBlock1.getWidth() >> 2;
			m_WayBlock1_h = m_WayBlock1.getHeight();
			m_WayBlock2_w = m_WayBlock2.getWidth() >> 2;
			m_WayBlock2_h = m_WayBlock2.getHeight();
			// The up and down blocks are centred horizontally on the background: a 120-wide
			// background with a 30-wide block at m_Way_x 4 gives x 4+45 = 49.
			m_WayBlock_x1 = m_Way_x + (m_WayBack_w - m_WayBlock1_w) / 2;
			m_WayBlock_x2 = m_Way_x + (m_WayBack_w - m_WayBlock1_w) / 2;
			// The left block sits 3 pixels in from the background's left edge and the right block
			// 3 pixels in from its right edge.
			m_WayBlock_x3 = m_Way_x + 3;
			m_WayBlock_x4 = m_Way_x + m_WayBack_w - m_WayBlock2_w - 3;
			m_WayBlock_y1 = m_Way_y + 3;
			// The down block ends 3 pixels above m_Way_y plus the background width, and the left
			// and right blocks are centred on that same span.
			m_WayBlock_y2 = m_Way_y + m_WayBack_w - m_WayBlock1_h - 3;
			m_WayBlock_y3 = m_Way_y + (m_WayBack_w - m_WayBlock2_h) / 2;
			m_WayBlock_y4 = m_Way_y + (m_WayBack_w - m_WayBlock2_h) / 2;

			m_Attkey = Image.createImage("/system/143.png");
			m_Attshut = Image.createImage("/system/148.png");
			// Size of a skill-key cover, which is also the size of each skill-key touch zone.
			m_mAtt_w = m_Attshut.getWidth();
			m_mAtt_h = m_Attshut.getHeight();

			m_uparr = Image.createImage("/system/160.png");
			isShowTouch = true;
			setShowTouch = true;
			m_smallImg = Image.createImage("/system/22.png");
			// m_HitEffect is static and replaced by a new animation on every construction;
			// animation 0 is selected before its frame count is read.
			m_HitEffect = new AniManager("/system/11/11.sp2", "/system/11/11");
			m_HitEffect.SetAnimation(0);
			m_HitEffect_MaxFrame = m_HitEffect.getAniFrameQueue(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops references so images and lists can be collected, releases the menu and face
	 * animations, and resets Isefeat and Script.isCanTrigerRect. Several of these fields are
	 * static, so the nulls are seen by every instance afterwards.
	 */
	public void Release() {
		Number = null;
		m_SprVec = null;
		m_Sort = null;
		m_PlayerVec = null;
		StateNum = null;
		m_CollideVec = null;
		m_BulletVec = null;
		m_MagicVec = null;
		m_SpriteContorl = null;
		m_HitEffectVec = null;
		m_MenuAni.Release();
		m_MenuAni = null;
		m_FaceAni.Release();
		m_FaceAni = null;
		m_UIImage = null;
		m_ItemIcon = null;
		m_ActorAchievementCount = null;
		m_Shop = null;
		m_CanAccessTirgetRect = null;
		m_AchievementIcon = null;
		m_ComboImg = null;
		m_KillImg = null;
		m_MsgQueue = null;
		m_AniDizziness = null;
		m_DropItemIcon = null;
		m_PanelImg = null;
		m_EquipIcon = null;
		m_ScrollBar = null;
		m_MoneyImg = null;
		m_RedNumImg = null;
		m_GrueenNumImg = null;
		m_PlusImg = null;
		m_MinusImg = null;
		m_BuySellImg = null;
		m_ArrowImg = null;
		选中边框图 = null;
		m_Clew = null;
		m_Shunt = null;
		m_Space = null;
		m_WayBack = null;
		m_WayBlock1 = null;
		m_WayBlock2 = null;
		m_Attkey = null;
		m_Attshut = null;
		m_uparr = null;
		m_smallImg = null;
		Isefeat = false;
		Script.isCanTrigerRect = true;
		System.gc();
	}

	/*
	 * (非 Javadoc)
	 * @see com.evvabex.Extend.Framework#CreateRes()
	 */
	@Override
	public void CreateRes() throws Exception {
		// Builds the scene named by m_SceneData[0] from /scene/<n>.sce. The file is read strictly
		// in sequence: header (map image, map data, an ignored short array, save flag, an ignored
		// byte, commands to run first), then sprites, trigger rectangles and private events, each
		// group led by a byte count. Load reads the same layout, so a format change must be made
		// in both.
		m_OpenScene = false;
		m_FlashScreen = false;
		isTriggerRect = false;
		m_CurrentLogicState = GS_GAMELOGIC;
		m_CurrentMenuState = UI_SYSTEM;
		// Script state from the previous scene is cleared before this scene's private events are
		// added.
		g_Global.m_ScriptManager.Release();
		g_Global.m_ScriptManager.ReleaseScenePrivateEvent();
		int index_img, index_map, count;
		byte index1, index, isTrigger, isReTrigger, isUni;
		short aniTurn, sprSpeed, ppyIndex;
		int x, y, i, flashtimes, AniIndex;
		String image, mapdata, sprname, ctrlType, name = "/scene/"
				+ m_SceneData[0] + ".sce";

		m_File = m_tools.new CMyFile();
		// A file that cannot be opened ends CreateRes with an exception naming the scene number.
		if (!m_File.OpenFile(name))
			throw new Exception("加载场景错误," + m_SceneData[0] + "号场景打开失败。");
		index_img = m_File.readShort(); // //读取地图图片编号
		index_map = m_File.readShort(); // //读取地图编号
		// Read and discarded only to keep the reader positioned.
		m_File.readShortArray();
		m_CanSave = m_File.readByte();
		m_File.readByte();
		// Commands from the header; they are queued only after InitMap, once the map is ready.
		String[][] Beforecommand = m_File.readCommandArray();

		// Each sprite record is a fixed sequence: index, position, command table, name, animation,
		// speed, model, control type, script table, unique flag, after-image time and animation
		// number.
		count = m_File.readByte();
		for (i = 0; i < count; i++) {
			index1 = m_File.readByte();
			x = m_File.readShort();
			y = m_File.readShort();
			String[][] command = m_File.readCommandArray();
			sprname = m_File.readUTF(); // //精灵名
			aniTurn = m_File.readByte(); // //精灵动画编号
			sprSpeed = m_File.readByte(); // //精灵速度
			ppyIndex = m_File.readShort(); // //精灵模型编号
			ctrlType = m_File.readUTF(); // //精灵脚本状态
			String[][] serial = m_File.readCommandArray(); // //精灵脚本
			isUni = m_File.readByte(); // 是否是唯一的精灵
			flashtimes = m_File.readInt(); // 残影时间
			AniIndex = m_File.readShort(); // 动画编号
			Sprite sprite = new Sprite(g_Global, index1, sprname, x, y,
					aniTurn, sprSpeed, ppyIndex, ctrlType, m_SpriteContorl,
					command, serial, isUni == 1, flashtimes, AniIndex);
			// Quest state of this scene's sprite picks the face marker. QuestFace has five
			// entries, so FindQueststate must return 0 to 4.
			int qstate = g_Global.m_ResManager.FindQueststate(
					m_SceneData[0], index1);
			sprite.uface = QuestFace[qstate];
			// Only a state with a face animation starts one, with its frame limit taken from that
			// animation.
			if (QuestFace[qstate] != -1) {
				sprite.uface_frame = 0;
				sprite.uface_frameMax = m_FaceAni
						.getAniFrameQueue(QuestFace[qstate]);
				sprite.uface_replay = true;
				sprite.uface_start = true;
			}
			m_SprVec.addElement(sprite);
		}

		// 读取碰撞触发区
		count = m_File.readByte();
		// Width and height in the file become right and bottom edges here: left 100, top 50, width
		// 40 and height 20 give right 140 and bottom 70.
		for (i = 0; i < count; i++) {
			Collide rect = new Collide();
			rect.m_Index = m_File.readByte(); // 碰撞区域编号
			rect.m_Type = m_File.readByte(); // 碰撞区域功能
			rect.m_Left = m_File.readShort();
			rect.m_Top = m_File.readShort();
			rect.m_Right = (short) (rect.m_Left + m_File.readShort());
			rect.m_Bottom = (short) (rect.m_Top + m_File.readShort());
			rect.m_Command = m_File.readCommandArray();
			m_CollideVec.addElement(rect);
		}

		// 场景私有事件
		count = m_File.readByte();
		// The file stores the retrigger flag before the trigger flag, while AddScenePrivateEvent
		// takes the trigger flag first.
		for (i = 0; i < count; i++) {
			index = m_File.readByte(); // 编号
			isReTrigger = m_File.readByte();
			isTrigger = m_File.readByte();
			String[][] cmd = m_File.readCommandArray();
			g_Global.m_ScriptManager.AddScenePrivateEvent(index,
					isTrigger, isReTrigger, cmd);
		}

		m_File.CloseFile();
		image = "/map/" + index_img + ".png";
		mapdata = "/map/" + index_map + ".map";
		// Map image and data are /map/<image>.png and /map/<map>.map. The view clamp below reads
		// the map size, so InitMap must come first.
		g_Global.m_MapManager.InitMap(image, mapdata);

		if (Beforecommand != null) {
			g_Global.m_ScriptManager.AddCommand(Beforecommand, false);
			// Queued once above, then the local rows are nulled.
			for (i = 0; i < Beforecommand.length; i++)
				Beforecommand[i] = null;
		}

		// The player carried in m_PlayerVec goes to index 0 ahead of the scene sprites, at the
		// entry point and animation from m_SceneData, visible, not shelled or hurt, with no
		// trigger rectangle and control type 0, and becomes the controller's locked sprite.
		if (m_PlayerVec.size() > 0) {
			m_SprVec.insertElementAt(m_PlayerVec.elementAt(0), 0);
			((Sprite) m_PlayerVec.elementAt(0)).SetSpriteXY(m_SceneData[1],
					m_SceneData[2]);
			((Sprite) m_PlayerVec.elementAt(0)).SetAnimation(m_SceneData[3]);
			((Sprite) m_PlayerVec.elementAt(0)).isVisiable = true;
			((Sprite) m_PlayerVec.elementAt(0)).isShell = false;
			((Sprite) m_PlayerVec.elementAt(0)).isHurt = false;
			((Sprite) m_PlayerVec.elementAt(0)).m_TriggerEventRectIndex = -1;
			((Sprite) m_PlayerVec.elementAt(0)).m_ControlType = 0;
			SpriteControl.SetLockSprite((Sprite) m_PlayerVec.elementAt(0));
		}

		// Centres the view on the entry point and clamps it to the map. On a 240-wide screen with
		// a 1000-wide map, x 150 keeps offset 0, x 500 gives 380, and x 950 gives 830, clamped to
		// 760.
		int mapoffx = 0, mapoffy = 0;
		if (m_SceneData[1] > (Define.SCREEN_WIDTH / 2)) {
			mapoffx = m_SceneData[1] - (Define.SCREEN_WIDTH / 2);
			if (mapoffx > g_Global.m_MapManager.GetMapWidth()
					- Define.SCREEN_WIDTH)
				mapoffx = g_Global.m_MapManager.GetMapWidth()
						- Define.SCREEN_WIDTH;
		}
		if (m_SceneData[2] > (Define.SCREEN_HEIGHT / 2)) {
			mapoffy = m_SceneData[2] - (Define.SCREEN_HEIGHT / 2);
			if (mapoffy > g_Global.m_MapManager.GetMapHeight()
					- Define.SCREEN_HEIGHT)
				mapoffy = g_Global.m_MapManager.GetMapHeight()
						- Define.SCREEN_HEIGHT;
		}
		g_Global.m_MapManager.SetViewXY(mapoffx, mapoffy);
	}

	/*
	 * (非 Javadoc)
	 * @see com.evvabex.Extend.Framework#ReleaseRes()
	 */
	@Override
	public void ReleaseRes() throws Exception {
		// Starts at 1 so the player at index 0 is not released; it stays in the static m_PlayerVec
		// for the next scene.
		for (int i = 1; i < m_SprVec.size(); i++) {
			Sprite tmp = (Sprite) m_SprVec.elementAt(i);
			tmp.Release();
		}
		m_SprVec.removeAllElements();
		m_Sort.removeAllElements();
		StateNum.removeAllElements();
		m_CollideVec.removeAllElements();
		m_BulletVec.removeAllElements();
		m_MagicVec.removeAllElements();
		m_GetItemVec.removeAllElements();
		m_HitEffectVec.removeAllElements();
		// Input and media are reset with the scene, so a new scene starts with no held buttons.
		g_Global.m_InputManager.clearButton();
		g_Global.m_MediaManager.Release();
		m_ComboCount = 0;
		// Per-scene restrictions are dropped, and rectangle triggering is turned back on for the
		// next scene.
		m_IngoreMonster = null;
		m_CanAccessTirgetRect = null;
		Script.isCanTrigerRect = true;
		m_File = null;
		System.gc();
	}

	@Override
	public void Update()
	{
		// A help panel pauses the scene: only it gets input, and when it exits during play the
		// script timer flag is turned back on before the next frame.
		if(m_help!=null)
		{
			m_help.keyPressed();
			if(m_help.m_Exit)
			{
				m_help.Release();
				m_help = null;
				if(m_CurrentLogicState==GS_GAMELOGIC)
				{
					Script.isstarttime = true;
				}
			}
			return;
		}

		// Reads index 0 without a size check, so a scene must be loaded before Update runs.
		Sprite actor = (Sprite)m_SprVec.elementAt(0);
		// Player death after IsDead sent its request. While system state 7 lasts nothing else
		// updates. Afterwards m_result 1 refills properties 0 and 1, queues commands and calls
		// SetInvincible, while any other result queues a command, stops scripts, switches to the
		// title screen and releases the map.
		if(actor.isDead)
		{
			// State 7 is set by IsDead when its request is sent; returning here holds the whole
			// scene until that state changes.
			if(g_Global.m_SystemCurState == 7)
			{
				return;
			}
			if(m_result == 1)
			{
				g_Global.m_ScriptManager.AddCommand(new String[][]{
						new String[]{"`20","短信发送成功\\n建议您立刻存档\\n以防数据丢失。"}},false);
				actor.SetProperty(true,false,0,actor.GetPropertyValue(0,false));
				actor.SetProperty(true,false,1,actor.GetPropertyValue(1,false));
				// 使状态恢复
				g_Global.m_ScriptManager.AddCommand(new String[][]{new String[]{"`92","3"}},false);
				actor.isDead = false;
				actor.SetInvincible();
			}
			else
			{
				g_Global.m_ScriptManager.AddCommand(new String[][]{
						new String[]{"`20","短信未发送\\n游戏即将退出"}},true);
				g_Global.m_ScriptManager.Release();
				g_Global.m_UIManager.ChangeUI(Define.UI_TITLE);
				g_Global.m_MapManager.Release();
			}
		}
		// Outcome of IsSend, handled once its request state is over: success queues the reward for
		// sendindex followed by a closing command, failure queues a command chosen by sendindex,
		// and the flag is then cleared.
		if(isSend)
		{
			if(g_Global.m_SystemCurState == 7)
			{
				return;
			}
			if(m_result == 1)
			{
				switch(sendindex)
				{
					case 0:
					    g_Global.m_ScriptManager.AddCommand(new String[][]{
					    		new String[]{"`20","获得50000两"}},false);
					    // Path 0 adds 50000 to property 8 through SetProperty(false, true, ...);
					    // KeyProcess reads property 8 as the player's money.
					    actor.SetProperty(false,true,8,50000);
						break;
					case 1:
						 // Path 1 queues command `92 with argument 10 and path 2 queues `78 with
						 // arguments 1 and 30, each before its own follow-up command.
						 g_Global.m_ScriptManager.AddCommand(new String[][]{new String[]{"`92","10"}},false);
						 g_Global.m_ScriptManager.AddCommand(new String[][]{
						    		new String[]{"`20","获得龙腾九天必杀点\\n10点"}},false);
						break;
					case 2:
						 g_Global.m_ScriptManager.AddCommand(new String[][]{
								 new String[]{"`78","1","30"}},false);
						 g_Global.m_ScriptManager.AddCommand(new String[][]{
						    		new String[]{"`20","获得30点至情之心"}},false);
						break;
				}	
				g_Global.m_ScriptManager.AddCommand(new String[][]{
			    		new String[]{"`20","短信发送成功\\n建议您立刻存档\\n以防数据丢失。"}},false);
			}
			else
			{
				switch(sendindex)
				{
					case 0:
					    g_Global.m_ScriptManager.AddCommand(new String[][]{
					    		new String[]{"`20","金钱不足。"}},false);
						break;
					case 1:
						 g_Global.m_ScriptManager.AddCommand(new String[][]{
					    		new String[]{"`20","必杀数量不够"}},false);
						break;
					case 2:
						 g_Global.m_ScriptManager.AddCommand(new String[][]{
					    		new String[]{"`20","至情之心不足。"}},false);
						break;
				}
			}
			isSend = false;
		}
		switch(m_CurrentLogicState)
		{
			case GS_GAMELOGIC:
				if(m_SprVec.size()==0)
				{
					return;
				}
				// Only a player whose m_Index is 0 checks triggers; the flag is cleared first so
				// each request is tested once.
				if(isTriggerRect&&m_SprVec.size()!=0)
				{
					isTriggerRect = false;
					if(actor.m_Index==0)
					{
						String[][] rectevent = actor.TriggerRect(m_CollideVec);
		                if(rectevent!=null)
		                {
		                	g_Global.m_ScriptManager.AddCommand(rectevent, false);
		                }
					}
				}
				// Collects the map collision blocks that overlap the view; only those are tested
				// for movement and pushes this frame. The buffer holds 100 entries and each index
				// is stored as a byte, so this relies on at most 100 visible blocks numbered up to
				// 127.
				byte[] tmp = new byte[100];
				int blockcount = 0;
				int i;
				for(i=0;i<g_Global.m_MapManager.GetCollideCount();i++)
				{
					if(ToolsManager.InsertRect(g_Global.m_MapManager.GetCollideX(i),g_Global.m_MapManager.GetCollideY(i),
							g_Global.m_MapManager.GetCollideW(i),g_Global.m_MapManager.GetCollideH(i),
							g_Global.m_MapManager.GetViewX(),g_Global.m_MapManager.GetViewY(),
							Define.SCREEN_WIDTH,Define.SCREEN_HEIGHT))
					{
						tmp[blockcount] = (byte)i;
						blockcount++;
					}
				}
				// Copied into an array of exact length so later loops can use
				// mapblockindex.length.
				byte[] mapblockindex = new byte[blockcount];
				for(i=0;i<blockcount;i++)
				{
					mapblockindex[i] = tmp[i];
				}
				tmp = null;
				//道具拾取
				for(i=0;i<m_GetItemVec.size();i++)
				{
					GetItem item = (GetItem)m_GetItemVec.elementAt(i);
					// UpdateGetItem moves the drop one step and returns true only when it sits
					// exactly on the player. An item drop is then reported and added to the bag; a
					// money drop (Index -1) is just removed, since its money was granted at the
					// kill.
					if(UpdateGetItem(item))
					{
						if(item.Index!=-1)
						{
							m_MsgQueue.AddMsg("获得："+UI_Scene.GetItemName(item.Index));
							actor.SetGoods(item.Index,1,true);
						}
						m_GetItemVec.removeElement(item);
						// Steps back so the element that moved into this slot is not skipped.
						i--;
					}
				}
				for(i=0;i<m_SprVec.size();i++)
				{
					Sprite spr = (Sprite)m_SprVec.elementAt(i);
					// Ignored sprites are neither updated nor respawned this frame.
					if(m_IngoreMonster!=null)
					{
						boolean isIngore = false;
						for(int j=0;j<m_IngoreMonster.length;j++)
						{
							if(m_IngoreMonster[j]==spr.m_Index)
							{
								isIngore = true;
								break;
							}
						}
						if(isIngore)
							continue;
					}
					//判断该精灵是否死亡
			    	if(spr.isVisiable&&spr.isAllVisiable&&!spr.isDead)
			    	{
			    		// Each live sprite advances in this order: play-count bookkeeping, Reset,
			    		// control with the visible block list, then animation, so the attack tests
			    		// below see the frame chosen in this update.
			    		spr.UpdateSetAniPlayTimes();
			    		spr.Reset();
			    		spr.UpdateControl(m_SprVec,mapblockindex);
			    		spr.UpdateAnimation();
			    		//刷新act
			    		
			    		if(spr.isShell||spr.isKongFu)
			    		{
			    			// Shell and kung-fu poses end when their animation finishes.
			    			if(spr.GetSpriteAniPlayComplated())
			    			{
			    				spr.isShell = false;
			    				spr.isKongFu = false;
			    			}
			    		}
						boolean EstimateActorAct = false;
			    		// Slot 0 is the player, which gets step movement while attacking and hits
			    		// the others; every other slot takes the monster branch below.
			    		if(i==0)
						{
			    			// The player counts as acting when its animation is any combo stage of
			    			// an attack in the four directions, or while kung-fu is active; only
			    			// ordinary attacks get the step movement.
			    			for(int m=0;m<Define.SPRITE_ATTACK_UP.length;m++)
			    			{
			    				if((spr.GetSpriteCurAni() == Define.SPRITE_ATTACK_UP[m])||
								   (spr.GetSpriteCurAni() == Define.SPRITE_ATTACK_DOWN[m])||
								   (spr.GetSpriteCurAni() == Define.SPRITE_ATTACK_LEFT[m])||
								   (spr.GetSpriteCurAni() == Define.SPRITE_ATTACK_RIGHT[m]))
								{
									EstimateActorAct = true;
									break;
								}
			    			}
			    			if(actor.isKongFu)
			    			{
			    				EstimateActorAct = true;
			    			}
			    			if(EstimateActorAct&&!actor.isKongFu)
			    			{
			    				int xx = 0;
			    				int yy = 0;
			    				// Each right-facing combo stage takes its per-frame step from rows
			    				// 4 to 7 of ResManager.m_AttackMoveData as (dx, dy) pairs indexed
			    				// by frame, and sets turn 5; left stages use rows 12 to 15 and
			    				// turn 7. Frame 3 of stage 0 facing right reads entries 6 and 7 of
			    				// row 4.
			    				if(actor.GetSpriteCurAni()
			    						==Define.SPRITE_ATTACK_RIGHT[0])
			    				{
			    				    xx = ResManager.m_AttackMoveData[4][actor.GetCurFrame()*2+0];
				    		        yy = ResManager.m_AttackMoveData[4][actor.GetCurFrame()*2+1];
				    		        actor.m_CurrentTurn = 5;
			    				}
			    				else if(actor.GetSpriteCurAni()
			    						==Define.SPRITE_ATTACK_RIGHT[1])
			    				{
			    				    xx = ResManager.m_AttackMoveData[5][actor.GetCurFrame()*2+0];
				    		        yy = ResManager.m_AttackMoveData[5][actor.GetCurFrame()*2+1];
				    		        actor.m_CurrentTurn = 5;
			    				}
			    				else if(actor.GetSpriteCurAni()
			    						==Define.SPRITE_ATTACK_RIGHT[2])
			    				{
			    				    xx = ResManager.m_AttackMoveData[6][actor.GetCurFrame()*2+0];
				    		        yy = ResManager.m_AttackMoveData[6][actor.GetCurFrame()*2+1];
				    		        actor.m_CurrentTurn = 5;
			    				}
			    				else if(actor.GetSpriteCurAni()
			    						==Define.SPRITE_ATTACK_RIGHT[3])
			    				{
			    				    xx = ResManager.m_AttackMoveData[7][actor.GetCurFrame()*2+0];
				    		        yy = ResManager.m_AttackMoveData[7][actor.GetCurFrame()*2+1];
				    		        actor.m_CurrentTurn = 5;
			    				}
			    				if(actor.GetSpriteCurAni()
			    						==Define.SPRITE_ATTACK_LEFT[0])
			    				{
			    				    xx = ResManager.m_AttackMoveData[12][actor.GetCurFrame()*2+0];
				    		        yy = ResManager.m_AttackMoveData[12][actor.GetCurFrame()*2+1];
				    		        actor.m_CurrentTurn = 7;
			    				}
			    				else if(actor.GetSpriteCurAni()
			    						==Define.SPRITE_ATTACK_LEFT[1])
			    				{
			    				    xx = ResManager.m_AttackMoveData[13][actor.GetCurFrame()*2+0];
				    		        yy = ResManager.m_AttackMoveData[13][actor.GetCurFrame()*2+1];
				    		        actor.m_CurrentTurn = 7;
			    				}
			    				else if(actor.GetSpriteCurAni()
			    						==Define.SPRITE_ATTACK_LEFT[2])
			    				{
			    				    xx = ResManager.m_AttackMoveData[14][actor.GetCurFrame()*2+0];
				    		        yy = ResManager.m_AttackMoveData[14][actor.GetCurFrame()*2+1];
				    		        actor.m_CurrentTurn = 7;
			    				}
			    				else if(actor.GetSpriteCurAni()
			    						==Define.SPRITE_ATTACK_LEFT[3])
			    				{
			    				    xx = ResManager.m_AttackMoveData[15][actor.GetCurFrame()*2+0];
				    		        yy = ResManager.m_AttackMoveData[15][actor.GetCurFrame()*2+1];
				    		        actor.m_CurrentTurn = 7;
			    				}
			    				// Each visible block is shifted by (-xx, -yy) before actor.CanMove
			    				// tests it; one failed test cancels the whole step.
			    				boolean canmove = true;
			    		        for(int m=0;m<mapblockindex.length;m++)
			    		        {
			    		        	if(!actor.CanMove(g_Global.m_MapManager.GetCollideX(mapblockindex[m])-xx,
			    		        			g_Global.m_MapManager.GetCollideY(mapblockindex[m])-yy,
			    		        		g_Global.m_MapManager.GetCollideW(mapblockindex[m]),
			    		        		g_Global.m_MapManager.GetCollideH(mapblockindex[m])))
			    		        	{
			    		        		canmove = false;
			    		        		break;
			    		        	}
			    		        }
			    		        if(canmove)
			    		        {
			    		        	actor.SpriteMove(xx,yy);
			    		        	//地图滚动
					        		switch(actor.m_CurrentTurn)
					        		{
					        			case 4:
					        				//向上滚动地图
					        				if(actor.GetSpriteY()<=(Define.SCREEN_HEIGHT/2+g_Global.m_MapManager.GetViewY())
					        						&&!g_Global.m_MapManager.ScrollMap(xx,yy)
					        						&&actor.GetSpriteY()<0)
					        				{
					        				    actor.SetSpriteXY(actor.GetSpriteX(),0);
					        				}
					        				break;
					        			case 6:
					        				//向下滚动地图
					        				if(actor.GetSpriteY()>=(Define.SCREEN_HEIGHT/2+g_Global.m_MapManager.GetViewY())
					        						&&!g_Global.m_MapManager.ScrollMap(xx,yy)
					        						&&actor.GetSpriteY()>g_Global.m_MapManager.GetMapHeight())
					        				{
					        			    	actor.SetSpriteXY(actor.GetSpriteX(),
					        			    			g_Global.m_MapManager.GetMapHeight());
					        				}
					        				break;
					        			case 7:
					        				//向左滚动地图
					        				if(actor.GetSpriteX()<=(Define.SCREEN_WIDTH/2+g_Global.m_MapManager.GetViewX())
					        						&&!g_Global.m_MapManager.ScrollMap(xx,yy)
					        						&&actor.GetSpriteX()<0)
					        				{
					        			    	actor.SetSpriteXY(0,actor.GetSpriteY());
					        				}
					        				break;
					        			case 5:
					        				//向右滚动地图
					        				if(actor.GetSpriteX()>=(Define.SCREEN_WIDTH/2+g_Global.m_MapManager.GetViewX())
					        						&&!g_Global.m_MapManager.ScrollMap(xx,yy)
					        						&&actor.GetSpriteX()>g_Global.m_MapManager.GetMapWidth())
					        				{
					        			    	actor.SetSpriteXY(g_Global.m_MapManager.GetMapWidth(),
					        			    			actor.GetSpriteY());
					        				}
					        				break;
					        		}
			    		        }
			    			}
			    			// Hits are tested only when both animation and frame index differ from
			    			// m_PrevActAnimate and m_PrevActFrames, which this file reads but does
			    			// not set, so one attack frame is not applied twice.
			    			if(EstimateActorAct&&actor.m_PrevActAnimate!=actor.GetSpriteCurAni()&&
									   actor.m_PrevActFrames!=actor.GetSpriteCurFrameIndex())
							{
									 // 检测攻击
								       boolean isAttackFrame = false; 
									   // A frame is an attack frame when any of its collision
									   // boxes has type 4.
									   for(int j=0;j<actor.GetCurFrameCollideCount(false);j++)
									   {
										   if(actor.GetCurFrameCollideType(j,false)==4)
										   {
											   isAttackFrame = true;
											   break;
										   }
									   }
									   if(isAttackFrame)
									   {
									      // 自身攻击计算
										   for(int n=1;n<m_SprVec.size();n++)
										   {
											   // Every other sprite is a candidate unless ignored,
											   // dead, hidden, or under SERIAL or STILL control,
											   // and only when its box overlaps the screen.
											   Sprite target = (Sprite)m_SprVec.elementAt(n);
											   //如果怪物忽略
											   if(m_IngoreMonster!=null)
											   {
												   boolean isIngore = false;
												   for(int j=0;j<m_IngoreMonster.length;j++)
												   {
													   if(m_IngoreMonster[j]==target.m_Index)
													   {
														   isIngore = true;
														   break;
													   }
												   }
												   if(isIngore)
													   continue;
											   }
											   if(target.isDead||!target.isVisiable||!target.isAllVisiable)
											   {
												   continue;
											   }
											      if(target.m_ControlType==SpriteControl.SERIAL||
											    		  target.m_ControlType==SpriteControl.STILL)
											      {
											    	  continue;
											      }
											      // Target box in screen space, with the view offset
											      // removed, for the overlap test.
											      int tx = target.GetSpriteLeftPos()-g_Global.m_MapManager.GetViewX();
							                  int ty = target.GetSpriteTopPos(false)-g_Global.m_MapManager.GetViewY();
							                  int tw = target.GetSpriteWidth();
							                  int th = target.GetSpriteHeight(false);
							                  if(ToolsManager.InsertRect(tx,ty,tw,th,0,0,Define.SCREEN_WIDTH,Define.SCREEN_HEIGHT))
							                  {
							                	  // The formula is chosen by the player's
							                	  // m_ActPhaseIndex. A negative result skips
							                	  // everything below; otherwise the value is the
							                	  // damage, possibly carrying the bit-28 flag.
							                	  int dmg = actor.AttackEstimate(target,g_Global.m_ResManager.GetFormula(actor.m_ActPhaseIndex),m_BulletVec);
										          if(dmg>=0)
										          {
										        	int dizzinesschange = 0;
										        	int dizzinesstime = 0;
										        	int vampirechange = 0;
										        	int vampirepecentage = 0;
										        	int money = 0;
										        	int exp = 0;
										        	// An equipped achievement (slot
										        	// Define.ACHIEVEMENT_EQUIPINDEX, -1 for none) adds
										        	// bonus rows from its data field 6 as {type, value}
										        	// strings: 6 and 7 add that percent of the kill's
										        	// exp and money, 8 and 9 add to the dizziness chance
										        	// and time, 10 and 11 add to the vampire chance and
										        	// percent.
										        	if(actor.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX]!=-1)
										        	{
										                String[][] award = (String[][])g_Global.m_ResManager.GetAchievementData(actor.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX],6);
										                for(int m=0;m<award.length;m++)
										                {
										                	switch(Integer.parseInt(award[m][0]))
										                	{
										                		case 6:
										                			exp = Integer.parseInt(award[m][1]);
										                		break;
										                		case 7:
										                			money = Integer.parseInt(award[m][1]);
										                		break;
										                		case 8:
										                			dizzinesschange = Integer.parseInt(award[m][1]);
										                		break;
										                		case 9:
										                			dizzinesstime = Integer.parseInt(award[m][1]);
										                		break;
										                		case 10:
										                			vampirechange = Integer.parseInt(award[m][1]);
										                		break;
										                		case 11:
										                			vampirepecentage = Integer.parseInt(award[m][1]);
										                		break;
										                		default:
										                            break;
										                	}
										                }
										        	}
										        	// 绘制伤害数值
							                       	    int framecount = target.GetFrameCountInAniFile() - 1;
							                        	// Point 0 of the last frame entry in the target's
							                        	// animation file is where the damage number starts.
							                        	int[] xy = target.GetFramePointData(framecount,0);
							                            // Bit 28 is a flag: it is masked off with 0xfffffff
							                            // and the number uses digit set 1 instead of 0. For
							                            // 0x10000064 the shown value is 100 from set 1.
							                            if(dmg >> 28 == 1)
							                            {
							                            	dmg = dmg & 0xfffffff;
							                        	    AddStateNum(dmg, xy[0], xy[1], (byte)1, (byte)0);
							                            }
							                            else
							                            {
							                                AddStateNum(dmg, xy[0], xy[1], (byte)0, (byte)0);
							                            }
							                            //吸血
											        	int randValue = 0;
											        	// Vampire roll: Rand(0,99) against the player's
											        	// S-property 0 plus the bonus chance. On success the
											        	// player's HP changes by (S-property 1 + bonus)
											        	// percent of the damage: 30 percent of 200 damage
											        	// gives 60.
											        	randValue = ToolsManager.Rand(0,99);
											        	if(((actor.GetSPropertyValue(0)+vampirechange)>randValue))
											        	{
											        		actor.SetProperty(true,true,Define.PROPERTY_HP,
											        				((actor.GetSPropertyValue(1)+vampirepecentage)*dmg)/100);
											        	}
											        	int turn = 0;
											        	boolean setted = false;
											        	// Dizziness roll with S-property 2 plus bonus;
											        	// FIGHT_3 targets are never made dizzy. The length
											        	// is (S-property 3 + bonus) times Define.FPS
											        	// updates, counted by m_DizzyCount in the monster
											        	// branch.
											        	randValue = ToolsManager.Rand(0,99);
										                if((actor.GetSPropertyValue(2)+dizzinesschange)>randValue&&
										                		target.m_ControlType!=SpriteControl.FIGHT_3)
										                {
										    	          target.isDizziness = true;
										                  target.m_DizzyCount = 0;
										                  target.m_DizzyTimes = (actor.GetSPropertyValue(3)+dizzinesstime)*Define.FPS;
										                  // A dizzy target is set idle facing the way it was:
										                  // a right or left attack animation decides it,
										                  // otherwise the animation number modulo 4 does (1
										                  // right, 3 left), and right is the default.
										                  for(int m=0;m<target.m_AttackCombo.length;m++)
										                  {
										                	  if(target.GetSpriteCurAni()
										                			  ==Define.SPRITE_ATTACK_RIGHT[m])
										                	  {
										                		  turn = 1;
										                		  setted = true;
										                		  break;
										                	  }
										                	  else if(target.GetSpriteCurAni()
										                			  ==Define.SPRITE_ATTACK_LEFT[m])
										                	  {
										                		  turn = 3;
										                		  setted = true;
										                		  break;
										                	  }
										                  }
										                  if(target.GetSpriteCurAni()%4==
										                	  1&&!setted)
										                  {
										                	  turn = 1;
										                  }
										                  if(target.GetSpriteCurAni()%4==
											                	  3&&!setted)
											              {
											                	  turn = 3;
											              }
										                  if(turn==3)
										                  {
										                	  target.SetAnimation(Define.SPRITE_IDLE_LEFT);
										                  }
										                  else
										                  {
										                	  target.SetAnimation(Define.SPRITE_IDLE_RIGHT);
										                  }
										                }
										        	// turn is then taken from the player's own attack
										        	// direction, and the target is pushed that way by
										        	// its PROPERTY_BACKWARDPIXEL value.
										        	for(int m=0;m<actor.m_AttackCombo.length;m++)
									                {
									                		  if(actor.GetSpriteCurAni()
									                				  ==Define.SPRITE_ATTACK_RIGHT[m])
									                		  {
									                			  turn = 1;
									                			  break;
									                		  }
									                		  else if(actor.GetSpriteCurAni()
									                				  ==Define.SPRITE_ATTACK_LEFT[m])
									                		  {
									                			  turn = 3;
									                			  break;
									                		  }
									                }
										            // Left push: the target moves left by its push
										            // distance, and if any visible block then rejects
										            // it, it moves right by that distance plus 2. With
										            // distance 10 it ends 10 left, or 2 right of where
										            // it was when blocked.
										            if(turn==3)
										            {
										                boolean canmove = true;
										    		  target.SpriteMove(-target.GetPropertyValue(Define.PROPERTY_BACKWARDPIXEL,false),0);
											    	        for(int m=0;m<mapblockindex.length;m++)
											    	        {
											    	        	if(!target.CanMove(g_Global.m_MapManager.GetCollideX(mapblockindex[m]),
											    	        			g_Global.m_MapManager.GetCollideY(mapblockindex[m]),
											    	        		g_Global.m_MapManager.GetCollideW(mapblockindex[m]),
											    	        		g_Global.m_MapManager.GetCollideH(mapblockindex[m])))
											    	        	{
											    	        		canmove = false;
											    	        		break;
											    	        	}
											    	        }
											    	        if(!canmove)
											    	        {
											    	        	target.SpriteMove(target.GetPropertyValue(Define.PROPERTY_BACKWARDPIXEL,false)+2,0);
											    	        }
										            }
										            else
										            {
										                // Right push mirrors the left one: when blocked, the
										                // target ends 2 pixels left of where it was.
										                boolean canmove = true;
										    		  target.SpriteMove(target.GetPropertyValue(Define.PROPERTY_BACKWARDPIXEL,false),0);
											    	        for(int m=0;m<mapblockindex.length;m++)
											    	        {
											    	        	if(!target.CanMove(g_Global.m_MapManager.GetCollideX(mapblockindex[m]),
											    	        			g_Global.m_MapManager.GetCollideY(mapblockindex[m]),
											    	        		g_Global.m_MapManager.GetCollideW(mapblockindex[m]),
											    	        		g_Global.m_MapManager.GetCollideH(mapblockindex[m])))
											    	        	{
											    	        		canmove = false;
											    	        		break;
											    	        	}
											    	        }
											    	        if(!canmove)
											    	        {
											    	        	target.SpriteMove(-target.GetPropertyValue(Define.PROPERTY_BACKWARDPIXEL,false)-2,0);
											    	        }	
										            }
									                // 连击数
										        	AttackCombo(1);
										            // 伤害计算后播放特效
										            m_HitEffectVec.addElement(new HitEffect(target.GetSpriteLeftPos()+target.GetSpriteWidth()/2
									                  		,target.GetSpriteTopPos(true)+target.GetSpriteHeight(true)/2));
										    	    // Damage is applied as a negative change to current
										    	    // HP, after the combo count and the spark at the
										    	    // target's centre have been added.
										    	    dmg = -dmg;
							        		        target.SetProperty(true,true,Define.PROPERTY_HP,dmg);
										    	    // A kill advances quest kill counts and the kill
										    	    // achievement, rolls the drops, leaves a money drop,
										    	    // marks the target dead and gives the player money
										    	    // and exp with the achievement percent bonus.
										    	    if(target.GetPropertyValue(Define.PROPERTY_HP,true)<=0)
										    	    {
										    	    	// 检测任务
										    	    	CheckQuest(actor,target.m_PropertyIndex,-1,1);
										    	    	// 检测奖杯
										    	    	CheckAchievement(Define.ACHIEVEMENT_KILLCONUT,1);
										    	    	// 增加掉落物品获取
									                	short[] data = g_Global.m_ResManager.GetProperty(target.m_PropertyIndex,3);
									                	// The drop table from property field 3 holds {item,
									                	// chance} pairs; each pair rolls Rand(0,100) against
									                	// its chance and drops within two tiles of the
									                	// target. For the pair {12, 30}, item 12 drops when
									                	// the roll is at most 30.
									                	if(data!=null)
									                	{
									                		for(int m=0;m<data.length;m=m+2)
										                	{
										                		if(ToolsManager.Rand(0,100)<=(data[m+1]))
										                		{
										                			int x = ToolsManager.Rand(target.GetSpriteX()-Define.TILE_SIZE*2,
										                					target.GetSpriteX()+Define.TILE_SIZE*2);
										                			int y = ToolsManager.Rand(target.GetSpriteY()-Define.TILE_SIZE*2,
										                					target.GetSpriteY()+Define.TILE_SIZE*2);
										                			GetItem tmpitem = new GetItem(g_Global.m_ResManager.GetProperty(target.m_PropertyIndex,3)[m],x,y);
										                		m_GetItemVec.addElement(tmpitem);
										                		}
										                	}
									                	}
									                	//金钱
								                			int x = ToolsManager.Rand(target.GetSpriteX()-Define.TILE_SIZE*2,
								                					target.GetSpriteX()+Define.TILE_SIZE*2);
								                			// Every melee kill also leaves one money drop (Index
								                			// -1) within two tiles; picking it up adds nothing,
								                			// since the money is added just below.
								                			int y = ToolsManager.Rand(target.GetSpriteY()-Define.TILE_SIZE*2,
								                					target.GetSpriteY()+Define.TILE_SIZE*2);
								                			GetItem tmpitem = new GetItem(-1,x,y);
								                			m_GetItemVec.addElement(tmpitem);
									                	 
										    	    	// isDead stops the target updating and drawing; the
										    	    	// else branch of the sprite loop then counts it
										    	    	// toward respawn.
										    	    	target.isDead = true; 
										    	    	// Money gained is the target's money plus the bonus
										    	    	// percent of it: 50 with a 20 percent bonus gives 50
										    	    	// + 10 = 60, rounding down.
										    	    	actor.SetProperty(false,true,Define.PROPERTY_MONEY,
										    	    			target.GetPropertyValue(Define.PROPERTY_MONEY,false)+
										    	    			target.GetPropertyValue(Define.PROPERTY_MONEY,false)*money/100);
										    	    	actor.SetProperty(false,true,Define.PROPERTY_EXP,
										    	    			target.GetPropertyValue(Define.PROPERTY_EXP,false)+
										    	    			target.GetPropertyValue(Define.PROPERTY_EXP,false)*exp/100);
										    	    }
											    	   // Shakes the screen for every landed hit, killed or
											    	   // not.
											    	   g_Global.SetVibraScreen(true,1); 
										           }
							                  }	
										   }
									   }
							}
			    		}
			    		else
						{
			    			// SERIAL, STILL and AUTO sprites skip the rest of the loop, their
			    			// magic key included.
			    			if(spr.m_ControlType==SpriteControl.SERIAL||spr.m_ControlType==SpriteControl.STILL||spr.m_ControlType==SpriteControl.AUTO)
			    			{
			    				continue;
			    			}
			    			// 眩晕中不行动
			    			if(spr.isDizziness)
			    			{
			    				// Post-increment: with m_DizzyTimes 30 the dizziness ends on the
			    				// update where the count was 31. A dizzy sprite takes no other
			    				// action on any update, magic included.
			    				if(spr.m_DizzyCount++>spr.m_DizzyTimes)
			    				{
			    					spr.isDizziness = false;
			    					spr.m_DizzyCount = 0;
			    					spr.m_DizzyTimes = 0;
			    				}
			    				continue;
			    			}
							// Only the first combo stage of each direction counts as a monster
							// attack.
							for(int j=0;j<1;j++)
			    			{
			    				if((spr.GetSpriteCurAni() == Define.SPRITE_ATTACK_UP[j])||
								   (spr.GetSpriteCurAni() == Define.SPRITE_ATTACK_DOWN[j])||
								   (spr.GetSpriteCurAni() == Define.SPRITE_ATTACK_LEFT[j])||
								   (spr.GetSpriteCurAni() == Define.SPRITE_ATTACK_RIGHT[j]))
								{
									EstimateActorAct = true;
									break;
								}
			    			}
			    			if(EstimateActorAct&&spr.m_PrevActAnimate!=spr.GetSpriteCurAni()&&
								   spr.m_PrevActFrames!=spr.GetSpriteCurFrameIndex())
			    			{
			    				// 检测攻击
							       boolean isAttackFrame = false; 
							       // FIGHT_2 monsters count every new attack frame as a hit,
							       // without needing a type-4 collision box.
							       if(spr.m_ControlType!=SpriteControl.FIGHT_2)
							       {
								       for(int j=0;j<spr.GetCurFrameCollideCount(true);j++)
								       {
									       if(spr.GetCurFrameCollideType(j,true)==4)
									       {
										       isAttackFrame = true;
										       break;
									       }
								       }
							       }
							       else
							       {
							    	   isAttackFrame = true;
							       }
								   if(isAttackFrame)
								   {
								      // 怪物攻击主角
									   int dmg = spr.AttackEstimate(actor,g_Global.m_ResManager.GetFormula(0),m_BulletVec);
									   if(dmg>=0)
									   {
										   // 绘制伤害数值
										   int framecount = actor.GetFrameCountInAniFile() - 1;
										   int[] xy = actor.GetFramePointData(framecount,0);
										   if(dmg >> 28 == 1)
										   {
											   dmg = dmg & 0xfffffff;
											   AddStateNum(dmg, xy[0], xy[1], (byte)1, (byte)0);
										   }
										   else
										   {
											   AddStateNum(dmg, xy[0], xy[1], (byte)0, (byte)0);
										   }
										   // An invincible player still shows the number but loses
										   // no HP.
										   if(!actor.isInvincible)
										   {
											   dmg = -dmg;
											   actor.SetProperty(true,true,Define.PROPERTY_HP,dmg);
										   }
										   // Unless Isefeat is set, a player at or below 0 HP
										   // first uses qualifying bag items until HP reaches a
										   // third of the maximum, then IsDead decides what
										   // happens.
										   if(!Isefeat)
										   {
											   if(actor.GetPropertyValue(Define.PROPERTY_HP,true)<=0)
											   {
												   // An item qualifies when its type field 10 is 3 and
												   // its field 2 is non-zero, and is used up to its
												   // count times; with maximum HP 300 the loops stop
												   // once HP reaches 100.
												   for(int m=0;m<actor.GoodsBag.size();m++)
												   {
													   int itemindex = ((Integer)(actor.GoodsBag.elementAt(m))).intValue();
													   if(actor.GetPropertyValue(Define.PROPERTY_HP,true)>=actor.GetPropertyValue(Define.PROPERTY_HP,false)/3)
														   break;
													   for(int n=0;n<g_Global.m_ResManager.GetItemCount(itemindex);n++)
													   {
														   if(g_Global.m_ResManager.GetItem(itemindex,1)[10]==3
																   &&g_Global.m_ResManager.GetItem(itemindex,1)[2]!=0)
														   {
															   actor.UseItem(itemindex);  // 使用物品
															   if(actor.GetPropertyValue(Define.PROPERTY_HP,true)>=actor.GetPropertyValue(Define.PROPERTY_HP,false)/3)
																   break;
														   }
													   }
												   }
											   }
											   IsDead(actor);
										   }
									   }
								   }
			    			}
						}
			    		// A sprite with a pending magic key casts it into m_MagicVec.
			    		if(spr.m_AccessMagicKey!=-1)
				    	{
				    		spr.ShellMagic(m_MagicVec);
				    	}
			    	}
			    	else
			    	{
			    		if(spr.isDead)
			    		{
			    			// Respawn: a dead sprite whose m_ReFlushTimes is not -1 counts updates
			    			// and, once the count reaches m_ReFlushTimes, returns to its birth
			    			// point with dizziness cleared and HP and MP refilled. -1 means it
			    			// stays dead.
			    			if(spr.m_ReFlushCount++>=spr.m_ReFlushTimes&&spr.m_ReFlushTimes!=-1)
				    		{
				    			spr.SetSpriteXY(spr.m_BornX,spr.m_BornY);
				    			spr.m_ReFlushCount = 0;
				    			spr.m_DizzyTimes = 0;
				    			spr.m_DizzyCount = 0;
				    			spr.isDead = false;
				    			spr.SetProperty(true,false,Define.PROPERTY_HP,spr.GetPropertyValue(Define.PROPERTY_HP,false));
				    			spr.SetProperty(true,false,Define.PROPERTY_MP,spr.GetPropertyValue(Define.PROPERTY_MP,false));
				    			// 使状态恢复
				    		}
			    		}
			    		
			    	}
				}
				// The map updates after every sprite and before projectiles.
				g_Global.m_MapManager.Update();
				// 弓箭
		        for(i=0;i<m_BulletVec.size();i++)
		        {
		        	// A dismissed bullet is released and removed; otherwise UpDate moves it and
		        	// returns true when it reaches its target, which then takes the damage while
		        	// the bullet leaves the list.
		        	Bullet bullet = (Bullet)m_BulletVec.elementAt(i);
		        	if(bullet.DisMiss())
		        	{
		        		bullet.Release();
		        		m_BulletVec.removeElement(bullet);
		        		i--;
		        	}
		        	else
		        	{
		        		Sprite target = bullet.GetTarget();
		        		if(bullet.UpDate())
		        		{
		        			int[] xy = target.GetFramePointData(target.GetFrameCountInAniFile()-1,0);
		        			// The damage number follows the same bit-28 rule as melee hits.
		        			int dmg = bullet.BulletDmg();
		        			// 伤害数值
		        			if(dmg >> 28 == 1)
	                        {
	                        	dmg = dmg & 0xfffffff;
	                        	AddStateNum(dmg, xy[0], xy[1], (byte)1, (byte)0);
	                        }
	                        else
	                        {
	                        	AddStateNum(dmg, xy[0], xy[1], (byte)0, (byte)0);
	                        }
		    	    	    if(!actor.isInvincible)
		    	    	    {
		    	    	    	dmg = -dmg;
			        		    target.SetProperty(true,true,Define.PROPERTY_HP,dmg);
		    	    	    }
			        		if(!Isefeat)
		    	    	    {
		    	    	    	if(target.GetPropertyValue(Define.PROPERTY_HP,true)<=0)
				    	    	{
				    	    		for(int m=0;m<actor.GoodsBag.size();m++)
					    	    	{
					    	    		int itemindex = ((Integer)(actor.GoodsBag.elementAt(m))).intValue();
					    	    		if(actor.GetPropertyValue(Define.PROPERTY_HP,true)>=actor.GetPropertyValue(Define.PROPERTY_HP,false)/3)
					    	    		break;
					    	    		for(int n=0;n<g_Global.m_ResManager.GetItemCount(itemindex);n++)
					    	    		{
					    	    			if(g_Global.m_ResManager.GetItem(itemindex,1)[10]==3
					    	    					&&g_Global.m_ResManager.GetItem(itemindex,1)[2]!=0)
											{
												actor.UseItem(itemindex);  // 使用物品
												if(actor.GetPropertyValue(Define.PROPERTY_HP,true)>=actor.GetPropertyValue(Define.PROPERTY_HP,false)/3)
								    	    		break;
											}
					    	    		}
					    	    	}
				    	    	}
		    	    	    	IsDead(actor);
		    	    	    }
			        		// Hurt reaction: a MANUAL, FIGHT_1 or FIGHT_2 target with a non-zero
			        		// base hurt delay gets SetSpriteAniPlayTimes with 13 when facing right
			        		// or 15 when facing left, has its combo counters reset and is flagged
			        		// hurt.
			        		boolean sethurt = false;
			        		boolean Setted = false;
			        		if(target.m_ControlType==SpriteControl.MANUAL||target.m_ControlType==SpriteControl.FIGHT_1
			        			||target.m_ControlType==SpriteControl.FIGHT_2)
			        		{
			        			sethurt = true;
			        		}
			        		for(int m=0;m<target.m_AttackCombo.length;m++)
		                    {
		                	  if(target.GetSpriteCurAni()
		                			  ==Define.SPRITE_ATTACK_RIGHT[m]&&sethurt&&target.m_PropertyData[Define.PROPERTY_HURTDELAY][Sprite.PROPERTY_BASE]!=0)
		                	  {
		                		  target.SetSpriteAniPlayTimes(13,1,1);
		                		  Setted = true;
		                		  break;
		                	  }
		                	  else if(target.GetSpriteCurAni()
		                			  ==Define.SPRITE_ATTACK_LEFT[m]&&sethurt&&target.m_PropertyData[Define.PROPERTY_HURTDELAY][Sprite.PROPERTY_BASE]!=0)
		                	  {
		                		  target.SetSpriteAniPlayTimes(15,1,3);
		                		  Setted = true;
		                		  break;
		                	  }
		                    }
		        			// If the attack animation did not decide the facing, the animation
		        			// number modulo 4 does; with neither matching no hurt animation is
		        			// set, but the combo reset below still happens.
		        			if(!Setted&&target.m_PropertyData[Define.PROPERTY_HURTDELAY][Sprite.PROPERTY_BASE]!=0)
		        			{
		        				if(target.GetSpriteCurAni()%4==
			                	  1&&sethurt&&target.m_PropertyData[Define.PROPERTY_HURTDELAY][Sprite.PROPERTY_BASE]!=0)
			                     {
			                	  target.SetSpriteAniPlayTimes(13,1,1);
		                           }
		        			    else if(target.GetSpriteCurAni()%4==
					                	  3&&sethurt&&target.m_PropertyData[Define.PROPERTY_HURTDELAY][Sprite.PROPERTY_BASE]!=0)
				                 {
					                	  target.SetSpriteAniPlayTimes(15,1,3);
				                	       }
		        			}
		                  if(sethurt&&target.m_PropertyData[Define.PROPERTY_HURTDELAY][Sprite.PROPERTY_BASE]!=0)
		                  {
		                	  for(int m=0;m<target.m_AttackCombo.length;m++)
			                    {
			                	  target.m_AttackCombo[m] = 0;
		                      }
			        			target.isHurt = true;
		                  }
				    		m_BulletVec.removeElement(bullet);
				    		// Steps back after removal so the next bullet is not skipped.
				    		i--;
		        		}
		        	}
		        }
		        for(i=0;i<m_MagicVec.size();i++)
		        {
		        	// Magic updates once per frame. A MAGICTYPE_MAGIC effect is applied only when
		        	// its animation or frame changed since its last recorded hit, so one frame
		        	// does not hit on every update.
		        	Magic magic = (Magic)m_MagicVec.elementAt(i);
		        	magic.Update();
		        	//落雷伤血
		        	if(magic.GetMagicData().m_magictype==Define.MAGICTYPE_MAGIC)   //当是落雷类型的时候要多加一个参数
		            {
		            	if((magic.m_PrevActAnimate==magic.GetMagicAni().getCurrentAni())&&
		            			(magic.m_PrevActFrames==magic.GetMagicAni().getCurrentFrame()))
		            	{
		            		continue;
		            	}
		            }
		            // Target type 0 aims at the player; any other type hits every eligible monster
		            // whose centre is on screen.
		            if(magic.GetTargetType()==0)
		        	{
		        	    if(magic.MagicEstimate(actor))
		        	    {
		        	    	// The player is hit when MagicEstimate accepts it, with the same
		        	    	// invincibility, Isefeat and low-HP item rules as monster melee hits.
		        	    	int[] xy = actor.GetFramePointData(actor.GetFrameCountInAniFile()-1,0);
		        			int dmg = magic.GetDamage();
		        			// 伤害数值
		        			if(dmg >> 28 == 1)
	                    {
	                    	dmg = dmg & 0xfffffff;
	                    	AddStateNum(dmg, xy[0], xy[1], (byte)1, (byte)0);
	                    }
	                    else
	                    {
	                    	AddStateNum(dmg, xy[0], xy[1], (byte)0, (byte)0);
	                    }
		    	    	    if(!actor.isInvincible)
		    	    	    {
		    	    	    	dmg = -dmg;
			        		    actor.SetProperty(true,true,Define.PROPERTY_HP,dmg);
		    	    	    }
		    	    	    if(!Isefeat)
		    	    	    {
		    	    	    	if(actor.GetPropertyValue(Define.PROPERTY_HP,true)<=0)
				    	    	{
				    	    		for(int m=0;m<actor.GoodsBag.size();m++)
					    	    	{
					    	    		int itemindex = ((Integer)(actor.GoodsBag.elementAt(m))).intValue();
					    	    		if(actor.GetPropertyValue(Define.PROPERTY_HP,true)>=actor.GetPropertyValue(Define.PROPERTY_HP,false)/3)
					    	    		break;
					    	    		for(int n=0;n<g_Global.m_ResManager.GetItemCount(itemindex);n++)
					    	    		{
					    	    			if(g_Global.m_ResManager.GetItem(itemindex,1)[10]==3
					    	    					&&g_Global.m_ResManager.GetItem(itemindex,1)[2]!=0)
											{
												actor.UseItem(itemindex);  // 使用物品
												if(actor.GetPropertyValue(Define.PROPERTY_HP,true)>=actor.GetPropertyValue(Define.PROPERTY_HP,false)/3)
								    	    		break;
											}
					    	    		}
					    	    	}
				    	    	}
		    	    	    	IsDead(actor);
		    	    	    }
		        	    }
		        	}
		        	else
		        	{
		        		// Targets are filtered as for melee: ignored, dead, hidden, SERIAL and
		        		// STILL sprites are skipped.
		        		for(int j=1;j<m_SprVec.size();j++)
		    	     	{
		    	     		Sprite target = (Sprite)m_SprVec.elementAt(j);
		    	     		//如果怪物忽略
					        if(m_IngoreMonster!=null)
			    	        {
				               boolean isIngore = false;
					           for(int m=0;m<m_IngoreMonster.length;m++)
						       {
							       if(m_IngoreMonster[m]==target.m_Index)
							       {
								       isIngore = true;
								       break;
							       }
						       }
				          if(isIngore)
					       continue;
			    	        }
					      if(target.isDead||!target.isVisiable||!target.isAllVisiable)
					      {
						  continue;
					      }
					      if(target.m_ControlType==SpriteControl.SERIAL||
					    		  target.m_ControlType==SpriteControl.STILL)
					      {
					    	  continue;
					      }
		    	     		int sx = target.GetSpriteLeftPos()-g_Global.m_MapManager.GetViewX();
				            int sy = target.GetSpriteTopPos(false)-g_Global.m_MapManager.GetViewY();
				            int sw = target.GetSpriteWidth();
				            int sh = target.GetSpriteHeight(false);
			            	int rr = sx+sw/2;
				            int re = sy+sh/2;
		    	     		// Centre-on-screen test: the box may stick out by up to half its size
		    	     		// past the left and top edges, and its centre must not pass the right
		    	     		// or bottom edge.
		    	     		if((sx>=-sw/2)&&(sy>=-sh/2)&&(rr<=Define.SCREEN_WIDTH)&&(re<=Define.SCREEN_HEIGHT))
		    	     		{
		    	     			if(magic.MagicEstimate(target))
			    	     		{	
		    	     				int money = 0;
		    	     				int exp = 0;
		    	     			    // Magic kills use only the exp (6) and money (7) achievement
		    	     			    // bonuses.
		    	     			    if(actor.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX]!=-1)
		    	              	    {
		    	     			    	String[][] award = (String[][])g_Global.m_ResManager.GetAchievementData(actor.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX],
		                                6);
		    	     			    	for(int m=0;m<award.length;m++)
		    	     			    	{
		    	     			    		switch(Integer.parseInt(award[m][0]))
		    	     			    		{
		    	     			    		case 6:
		    	     			    			exp = Integer.parseInt(award[m][1]);
		    	     			    			break;
		    	     			    		case 7:
		    	     			    			money = Integer.parseInt(award[m][1]);
		    	     			    			break;
		    	     			    		default:
		    	     			    			break;
		    	     			    		}
		    	     			    	}
		    	     			    }
		    	     			    int[] xy = target.GetFramePointData(target.GetFrameCountInAniFile()-1,0);
			        			    int dmg = magic.GetDamage();
			        			    // 伤害数值
			        			    if(dmg >> 28 == 1)
		                            {
		                            	dmg = dmg & 0xfffffff;
		                            	AddStateNum(dmg, xy[0], xy[1], (byte)1, (byte)0);
		                            }
		                            else
		                            {
		                            	AddStateNum(dmg, xy[0], xy[1], (byte)0, (byte)0);
		                            }
		    	     			 // 连击数
		    	        		 AttackCombo(1);
					    	     dmg = -dmg;
				        		target.SetProperty(true,true,Define.PROPERTY_HP,dmg);
				        		if(target.GetPropertyValue(Define.PROPERTY_HP,true)<=0)
					    	    {
				        			// 检测任务
							    	CheckQuest(actor,target.m_PropertyIndex,-1,1);
							    	// 检测奖杯
							    	CheckAchievement(Define.ACHIEVEMENT_KILLCONUT,1);
					        		// 增加掉落物品获取
							    	short[] data = g_Global.m_ResManager.GetProperty(target.m_PropertyIndex,3);
		                        	if(data!=null)
		                        	{
		                        		for(int m=0;m<data.length;m=m+2)
			                        	{
			                        		if(ToolsManager.Rand(0,100)<=(data[m+1]))
			                        		{
			                        			int x = ToolsManager.Rand(target.GetSpriteX()-Define.TILE_SIZE*2,
			                        					target.GetSpriteX()+Define.TILE_SIZE*2);
			                        			int y = ToolsManager.Rand(target.GetSpriteY()-Define.TILE_SIZE*2,
			                        					target.GetSpriteY()+Define.TILE_SIZE*2);
			                        			GetItem tmpitem = new GetItem(g_Global.m_ResManager.GetProperty(target.m_PropertyIndex,3)[m],x,y);
			                    		      m_GetItemVec.addElement(tmpitem);
			                        		}
			                        	}
			            	             // Here the money drop lies within one tile of the target
			            	             // and is made inside the drop-table branch.
			            	             int x = ToolsManager.Rand(target.GetSpriteX()-Define.TILE_SIZE,
			                					target.GetSpriteX()+Define.TILE_SIZE);
			            	             int y = ToolsManager.Rand(target.GetSpriteY()-Define.TILE_SIZE,
			                					target.GetSpriteY()+Define.TILE_SIZE);
			                		     GetItem tmpitem = new GetItem(-1,x,y);
			                		     m_GetItemVec.addElement(tmpitem);
		                        	}
							    	target.isDead = true; 
							    	actor.SetProperty(false,true,Define.PROPERTY_MONEY,target.GetPropertyValue(Define.PROPERTY_MONEY,false)+target.GetPropertyValue(Define.PROPERTY_MONEY,false)*money/100);
							    	// Exp from magic kills is given only below Define.MAXLEVEL.
							    	if(actor.GetPropertyValue(Define.PROPERTY_LEVEL,false)<Define.MAXLEVEL)
		    	    	            {
							    	   actor.SetProperty(false,true,Define.PROPERTY_EXP,target.GetPropertyValue(Define.PROPERTY_EXP,false)+
			    	    			   target.GetPropertyValue(Define.PROPERTY_EXP,false)*exp/100);
		    	    	            }
					    	}			        		
			    		}
		    	    }
		        	}
		        	}
		        	// Removal follows the hit checks, so a magic's final update can still hit.
		        	if(magic.Release())
		        	{
		        		m_MagicVec.removeElement(magic);
		        		i--;
		        	}
		        }
		        // Sparks advance once per update and are removed after their last frame.
		        for(i=0;i<m_HitEffectVec.size();i++)
		        {
		        	HitEffect hit = (HitEffect)m_HitEffectVec.elementAt(i);
		        	hit.Update();
		        	if(hit.Release())
		        	{
		        		m_HitEffectVec.removeElement(hit);
		        		i--;
		        	}
		        }
		        
		        // The message queue and the dizziness and level-up animations advance every play
		        // frame, whether drawn or not.
		        m_MsgQueue.Update();
		        m_AniDizziness.Update();
		        m_LvUpEffect.Update();
		        m_LvUpEffect.UpdateSetAniPlayTimes();
				break;
			case GS_MENULOGIC:
				// In the menu only the menu animation advances; the scene below stays frozen.
				m_MenuAni.Update();
				break;
		}
	}

	/**
	 * Draws back to front: black fill, map, drops, layer 5, layers 0 to 4, level-up effect,
	 * sparks, bullets, magic, floating numbers, HUD, combo counter, messages and m_ShowImg; then a
	 * black cover while the scene is not open, the menu or mini-map frame, and the flash fill. A
	 * help panel replaces all of it.
	 */
	public void Paint(Graphics g){
		if(m_help==null){
			Sprite actor=(Sprite)m_SprVec.elementAt(0);
			g.setColor(0x000000);
			g.fillRect(0, 0, Define.SCREEN_WIDTH,Define.SCREEN_HEIGHT);
		
			if(isShowmap){
				if(m_ScrollMap==null){
					g_Global.m_MapManager.DrawbackMap(g, 0);
				}
				else{
					m_ScrollMap.DrawbackMap(g, 0);
					g_Global.m_MapManager.DrawbackMap(g, Define.TILE_SIZE*6);
				}
			}
		
			for(int i=0;i<m_GetItemVec.size();i++){
				GetItem item=(GetItem)m_GetItemVec.elementAt(i);
				// The clip is one square cell at the drop's position. Money drops raise the image
				// by one cell, so they show the second cell of m_DropItemIcon and item drops the
				// first.
				if(item.Index==-1){
					g.setClip(item.DrawX-g_Global.m_MapManager.GetViewX(), item.DrawY-g_Global.m_MapManager.GetViewY(), m_DropItemIcon.getWidth(), m_DropItemIcon.getWidth());
					g.drawImage(m_DropItemIcon, item.DrawX-g_Global.m_MapManager.GetViewX(), item.DrawY-g_Global.m_MapManager.GetViewY()-m_DropItemIcon.getWidth(), 18);
				}
				else{
					g.setClip(item.DrawX-g_Global.m_MapManager.GetViewX(), item.DrawY-g_Global.m_MapManager.GetViewY(), m_DropItemIcon.getWidth(), m_DropItemIcon.getWidth());
					g.drawImage(m_DropItemIcon, item.DrawX-g_Global.m_MapManager.GetViewX(), item.DrawY-g_Global.m_MapManager.GetViewY(), 18);
				}
			}
			g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			// Layer 5 is drawn first and unsorted; layers 0 to 4 are depth-sorted by DrawSprite,
			// and the map's front animations are sorted into layer 0.
			DrawSprite(g,5);
			for(int i=0;i<5;i++){
				DrawSprite(g, i);
			}
		
			// The level-up effect is drawn until its animation completes, then turned off.
			if(m_ActorLvUp){
				if(this.m_LvUpEffect.GetAniPlayComplated()){
					m_ActorLvUp=false;
				}
				else{
					this.m_LvUpEffect.DrawAnimation(g, g_Global.m_MapManager.GetViewX(),g_Global.m_MapManager.GetViewY());
				}
			}
		
			for(int i=0;i<m_HitEffectVec.size();i++){
				HitEffect effect=(HitEffect)m_HitEffectVec.elementAt(i);
				effect.Draw(g, g_Global.m_MapManager.GetViewX(), g_Global.m_MapManager.GetViewY());
			}
		
			for(int i=0;i<m_BulletVec.size();i++){
				Bullet bullet=(Bullet)m_BulletVec.elementAt(i);
				bullet.DrawBullet(g);
			}
		
			for(int i=0;i<this.m_MagicVec.size();i++){
				Magic magic=(Magic)m_MagicVec.elementAt(i);
				magic.Paint(g);
			}
			drawStateNum(g);
			DrawGameUI(g);
		
			// AttackCombo(-1) reads the combo without adding to it, though each call also advances
			// its timeout.
			if(AttackCombo(-1)!=0){
				g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
				g.drawImage(m_KillImg, Define.SCREEN_WIDTH-10, 20, 20);
				ToolsManager.DrawNumber(g, m_ComboImg, AttackCombo(-1), Define.SCREEN_WIDTH-15-m_KillImg.getWidth(), 30,m_ComboImg.getWidth()/10, m_ComboImg.getHeight(), 20);	
			}
		
			m_MsgQueue.Paint(g);
		
			if(m_ShowImg!=null){
				g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
				g.drawImage(m_ShowImg, Define.SCREEN_WIDTH/2, Define.SCREEN_HEIGHT/2, 9);
			}
		
		
			// Drawn after the scene but before the menu, so menus stay visible while the scene is
			// hidden.
			if(!m_OpenScene){
				g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
				g.setColor(0x000000);
				g.fillRect(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			}
		
			switch(this.m_CurrentLogicState){
			case GS_GAMELOGIC:
				break;
			case GS_MENULOGIC:
				try{
					g.setClip(0,0,Define.SCREEN_WIDTH,Define.SCREEN_HEIGHT);
					m_MenuAni.DrawAnimation(g, -1, -1);
			
					// The screen drawn is chosen by the playing menu animation, which KeyProcess
					// keeps equal to the screen number. Positions are the screen centre plus
					// reference points of the current frame.
					switch(this.m_MenuAni.getCurrentAni()){
					case 0:
						{
							// Image 6 is SYSTEMCOUNT equal rows. The clip shows one row at the
							// highlight's place, and the image is raised by m_SystemMenuIndex rows
							// so that row shows.
							g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), this.m_SystemMenuIndex),
							m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), this.m_SystemMenuIndex),
							m_UIImage[6].getWidth(),m_UIImage[6].getHeight()/SYSTEMCOUNT);
							g.drawImage(this.m_UIImage[6], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), this.m_SystemMenuIndex), m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), this.m_SystemMenuIndex)
									-this.m_SystemMenuIndex*(this.m_UIImage[6].getHeight()/SYSTEMCOUNT), 18);
						}
						break;
					case 1:
						{
						//主状态数据显示
						g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 0),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 0),
								this.m_UIImage[10].getWidth(),m_UIImage[10].getHeight()/6);
						// Image 10 stacks six screen titles; row 0 belongs to this screen, and the
						// skill, bag, achievement, shop and quest screens use rows 1 to 5 the same
						// way.
						g.drawImage(this.m_UIImage[10], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 0), m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 0)
								-(this.m_UIImage[10].getHeight()/6)*0, 18);
						g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
				
						int lv=actor.GetPropertyValue(Define.PROPERTY_LEVEL,false);
						int curHP=actor.GetPropertyValue(Define.PROPERTY_HP,true);
						int MaxHP=actor.GetPropertyValue(Define.PROPERTY_HP,false);
						// Bars go through a whole percentage: HP 45 of 120 gives 37 percent, which
						// on a 100-pixel bar is a 37-pixel clip.
						int hpBar=((curHP*100)/MaxHP)*this.m_UIImage[13].getWidth()/100;
						int curMP=actor.GetPropertyValue(Define.PROPERTY_MP,true);
						int MaxMP=actor.GetPropertyValue(Define.PROPERTY_MP,false);
						int mpBar=((curMP*100)/MaxMP)*this.m_UIImage[14].getWidth()/100;
						int curEXP=actor.GetPropertyValue(Define.PROPERTY_EXP,false);
						// At or above Define.MAXLEVEL the exp target is Exp[lv-1] instead of
						// Exp[lv].
						int MaxEXP=Define.Exp[lv<Define.MAXLEVEL?lv:lv-1];
						int expBar=((curEXP*100)/MaxEXP)*this.m_UIImage[15].getWidth()/100;
						// Achievement bonus types 1 to 5 adjust the shown attack, defence, crit,
						// hitting and hedge values.
						int actplus=0,defplus=0,critplus=0,hittingplus=0,hedgeplus=0;
						if(actor.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX]!=-1){
							String[][] award=(String[][])g_Global.m_ResManager.GetAchievementData(actor.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX], 6);
							for(int m=0;m<award.length;m++){
								switch(Integer.parseInt(award[m][0])){
								case 1:
									actplus=Integer.parseInt(award[m][1]);
									break;
								case 2:
									defplus=Integer.parseInt(award[m][1]);
									break;
								case 3:
									critplus=Integer.parseInt(award[m][1]);
									break;
								case 4:
									hittingplus=Integer.parseInt(award[m][1]);
									break;
								case 5:
									hedgeplus=Integer.parseInt(award[m][1]);
									break;
								default:
									break;
								}
							}
						}
						// Attack and defence rise by their bonus percent, crit, hitting and hedge
						// by a flat amount: attack 80 with bonus 25 shows 100.
						int act=actor.GetPropertyValue(Define.PROPERTY_ACT,false)*(actplus+100)/100;
						int def=actor.GetPropertyValue(Define.PROPERTY_DEF,false)*(defplus+100)/100;
						int crit=actor.GetPropertyValue(Define.PROPERTY_CRIT, false)+critplus;
						int xiuwei=actor.m_SkillPoint;
						int hitting=actor.GetPropertyValue(Define.PROPERTY_HITTING,false)+hittingplus;
						int hedge=actor.GetPropertyValue(Define.PROPERTY_HEDGE,false)+hedgeplus;
	//********************** 	绘制主UI数据
						
						int achievementindex=actor.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX];
						if(achievementindex!=-1){
							// Field 3 is the achievement's icon cell counted from 1; the icon
							// strip has nine cells, so cell 1 shows the top one.
							int IconIndex=(Integer)g_Global.m_ResManager.GetAchievementData(achievementindex, 3);
							g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 3), 
									m_UIReferencePosY+m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 3), this.m_AchievementIcon.getWidth(), this.m_AchievementIcon.getHeight()/9);
							g.drawImage(this.m_AchievementIcon,  m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 3), 
									m_UIReferencePosY+m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 3)-(this.m_AchievementIcon.getHeight()/9)*(IconIndex-1)
									, 18);
						}
						
						ToolsManager.DrawNumber(g,m_UIImage[11],lv,m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 2), 
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 2),
								this.m_UIImage[11].getWidth()/10, this.m_UIImage[11].getHeight(), 18);
						g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 5),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 5),
								hpBar,this.m_UIImage[13].getHeight());
						g.drawImage(this.m_UIImage[13], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 5), m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 5)
								, 18);
						g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 7),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 7),
								mpBar,this.m_UIImage[14].getHeight());
						g.drawImage(this.m_UIImage[14], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 7), m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 7)
								, 18);
						g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 9), 
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 9), expBar, this.m_UIImage[15].getHeight());
						g.drawImage(this.m_UIImage[15], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 9),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 9),
								 18);
						ToolsManager.DrawMinMaxNumber(g, this.m_UIImage[16], curHP, MaxHP, m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 4), 
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 4), this.m_UIImage[16].getWidth()/11, this.m_UIImage[16].getHeight());
						ToolsManager.DrawMinMaxNumber(g, this.m_UIImage[16], curMP, MaxMP, m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 6), 
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 6), this.m_UIImage[16].getWidth()/11, this.m_UIImage[16].getHeight());
						ToolsManager.DrawMinMaxNumber(g, this.m_UIImage[16], curEXP, MaxEXP, m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 8), 
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 8), this.m_UIImage[16].getWidth()/11, this.m_UIImage[16].getHeight());
				
				
						ToolsManager.DrawNumber(g, this.m_UIImage[11], act, 
								m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 10), 
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 10), 
								this.m_UIImage[11].getWidth()/10, this.m_UIImage[11].getHeight()
								, 18);
						ToolsManager.DrawNumber(g, this.m_UIImage[11], def, 
								m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 11), 
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 11), 
								this.m_UIImage[11].getWidth()/10, this.m_UIImage[11].getHeight()
								, 18);
						ToolsManager.DrawNumber(g, this.m_UIImage[11], crit, 
								m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 12),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 12),
								this.m_UIImage[11].getWidth()/10, this.m_UIImage[11].getHeight(), 18);
						ToolsManager.DrawNumber(g, this.m_UIImage[11], xiuwei, 
								m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 13), 
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 13), 
								this.m_UIImage[11].getWidth()/10, this.m_UIImage[11].getHeight()
								, 18);
						ToolsManager.DrawNumber(g, this.m_UIImage[11], hitting, 
								m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 14),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 14),
								this.m_UIImage[11].getWidth()/10, this.m_UIImage[11].getHeight(), 18);
						ToolsManager.DrawNumber(g, this.m_UIImage[11], hedge, 
								m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 15),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 15), 
								this.m_UIImage[11].getWidth()/10, this.m_UIImage[11].getHeight(), 18);
						ToolsManager.DrawNumber(g, m_MoneyImg, actor.GetPropertyValue(Define.PROPERTY_MONEY, false),m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 16),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 16), m_MoneyImg.getWidth()/10, m_MoneyImg.getHeight(), 18);
						}
						break;
					case 2:
						{
						//技能栏数据显示
						g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 0),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 0),
								this.m_UIImage[10].getWidth(),m_UIImage[10].getHeight()/6);
						g.drawImage(this.m_UIImage[10], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 0), m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 0)
								-(this.m_UIImage[10].getHeight()/6)*1, 18);
						ToolsManager.DrawNumber(g, m_MoneyImg, actor.GetPropertyValue(Define.PROPERTY_MONEY, false),m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 34),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 34), m_MoneyImg.getWidth()/10, m_MoneyImg.getHeight(), 18);
						// The highlight, bounce arrow and description are hidden while isMove is
						// true, that is while the cursor is on the screen tabs.
						if(!isMove){//如果不移动
							g.drawImage(this.m_UIImage[7], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_SkillIndex+4),  
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_SkillIndex+4), 18);
							
							// Arrow bounce: uparrnum steps down to -5, then back up to 0, one
							// pixel per paint.
							if(this.uparr==true){
								if(--this.uparrnum<-4) this.uparr=false;
							}
							else{
								if(++this.uparrnum>-1){
									this.uparr=true;
								}
							}
							g.drawImage(m_uparr, m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_SkillIndex+4)+this.m_UIImage[7].getWidth()/2, 
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_SkillIndex+4)+uparrnum, 17);
						}
						
						// Details of the highlighted skill, used for the description and the
						// upgrade board.
						ResManager.MagicData magic=g_Global.m_ResManager.GetMagic(actor.m_Skill[m_SkillIndex+this.m_SkillShowIndex]);
						// Three visible slots. An empty skill (0 or less) gets a filled box over
						// its collision area; otherwise its icon cell from image 19 and one pip
						// from image 20 per current level, at reference points 7+9*i onward.
						for(int i=0;i<3;i++){
							if(actor.m_Skill[this.m_SkillShowIndex+i]<=0){
								g.setColor(0x141C14);
								g.fillRect(m_UIReferencePosX+m_MenuAni.getCollidesX(this.m_MenuAni.getSequenceFrame(), i+2), 
										m_UIReferencePosY+m_MenuAni.getCollidesY(this.m_MenuAni.getSequenceFrame(), i+2), 
										m_MenuAni.getCollidesWidth(this.m_MenuAni.getSequenceFrame(), i+2), 
										m_MenuAni.getCollidesHeight(this.m_MenuAni.getSequenceFrame(), i+2));
							}
							else{
								ResManager.MagicData tmp=g_Global.m_ResManager.GetMagic(actor.m_Skill[this.m_SkillShowIndex+i]);
								int curlv=tmp.m_magiccurlv;
								int icon=tmp.m_MagicIcon;
								g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+1), m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+1), 
										this.m_UIImage[19].getWidth(),this.m_UIImage[19].getWidth());
								g.drawImage(this.m_UIImage[19],  m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+1) , 
										 m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+1)-this.m_UIImage[19].getWidth()*icon
										, 18);
								g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
								for(int j=0;j<curlv;j++){
									g.drawImage(this.m_UIImage[20],  m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i*9+7+j) , 
											  m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i*9+7+j)
										,  34);
								}
							}
						}
						
						int rx = m_UIReferencePosX+this.m_MenuAni.getCollidesX(this.m_MenuAni.getSequenceFrame(), 0);
						int ry = m_UIReferencePosY+m_MenuAni.getCollidesY(this.m_MenuAni.getSequenceFrame(), 0);
						int rw = this.m_MenuAni.getCollidesWidth(this.m_MenuAni.getSequenceFrame(), 0);
						int rh = this.m_MenuAni.getCollidesHeight(this.m_MenuAni.getSequenceFrame(), 0);
						// Characters per line from the box width and Define.FONTWIDTH; text wraps
						// by character count.
						int showline=rw/Define.FONTWIDTH;			
						if(!isMove){
							// A backslash followed by a digit switches colour to
							// Define.TEXT_COLOR[digit]; both marker characters are skipped, but
							// positions still use the raw index i, so markers count toward
							// wrapping.
							String info=magic.m_magicname+magic.m_magicdescript;
							if(info!=null){
								int linecount=0;
								// Ceiling of length over characters per line: 25 characters at 10
								// per line give 3 lines.
								if(info.length()%showline==0){
									linecount=info.length()/showline;
								}
								else{
									linecount=info.length()/showline+1;
								}
								// Text longer than the box scrolls up one pixel per paint and,
								// once past JIANGE times the line count, restarts from -rh, below
								// the box. With a 96-high box and JIANGE 24, text of five or more
								// lines scrolls.
								if(linecount>(rh/JIANGE)){
									if(m_InfoY++>(JIANGE*linecount)){
										m_InfoY=-rh;
									}
								}
								else{
									m_InfoY=0;
								}
								g.setColor(0xffffff);
								g.setClip(rx, ry, rw, rh);
								for(int i=0;i<info.length();i++){
									if(info.charAt(i)=='\\'&&(info.charAt(i+1)-48>=0&&9>=info.charAt(i+1)-48)){
										g.setColor(Define.TEXT_COLOR[info.charAt(i+1)-48]);
										i+=2;
									}
									g.drawChar(info.charAt(i), rx+(i%showline)*Define.FONTWIDTH, ry+(i/showline)*Define.FONTHEIGHT-m_InfoY, 18 );			
								}
							}	
						}
						
						// The upgrade board shows the skill-point cost with title row 10 and panel
						// rows 2 and 5 as options.
						if(this.m_SkillSubState==1){
							int lvuprequire=magic.m_magiclvrequire;
							this.DrawSelectBoard(g,lvuprequire,10,new int[]{2,5},m_SelectBoardIndex);
						}
						// Counts leading non-zero skills among the first four; the scroll bar
						// appears only when all four are filled.
						int skillcount=0;
						for(int i=0;i<4&&actor.m_Skill[i]!=0;i++){
							skillcount++;
						}
						if(skillcount>3){
							rx = m_UIReferencePosX+this.m_MenuAni.getCollidesX(this.m_MenuAni.getSequenceFrame(), 1);
							ry = m_UIReferencePosY+m_MenuAni.getCollidesY(this.m_MenuAni.getSequenceFrame(), 1);
							rw = this.m_MenuAni.getCollidesWidth(this.m_MenuAni.getSequenceFrame(), 1);
							rh = this.m_MenuAni.getCollidesHeight(this.m_MenuAni.getSequenceFrame(), 1);
							g.setClip(rx, ry, rw, rh);	
							this.DrawScrollBar(g, rx+rw/2, ry, ry+rh, skillcount-1, this.m_CurScrollBarMoveTimes);
						}
						}
						break;
					case 3:
						{
						//装备及背包显示
						g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 0), m_UIReferencePosY+m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 0), 
								this.m_UIImage[10].getWidth(),this.m_UIImage[10].getHeight()/6);
						g.drawImage(this.m_UIImage[10], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 0), 
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 0)
								-(this.m_UIImage[10].getHeight()/6)*2, 18);
						// All equipment slots but the last, drawn at reference points 6 onward.
						for(int i=0;i<actor.m_EquipItem.length-1;i++){
							if(actor.m_EquipItem[i]!=-1){
								int itemindex=actor.m_EquipItem[i];
								// Item field 10 is the type, choosing the icon strip; field 0 is
								// the cell within it.
								int itemtype=g_Global.m_ResManager.GetItem(itemindex,1)[10];
								int itemicon=g_Global.m_ResManager.GetItem(itemindex,1)[0];
								g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+6)+1, 
										m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+6)+1, m_ItemIcon[itemtype].getWidth(), m_ItemIcon[itemtype].getWidth());
								g.drawImage(this.m_ItemIcon[itemtype], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+6)+1, 
										m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+6)+1
										-(this.m_ItemIcon[itemtype].getWidth())*itemicon, 18);
							}
						}
						// Up to 15 bag items from row m_ItemShowIndex, five per row, each with its
						// count.
						for(int i=0;i<5*3&&this.m_ItemShowIndex*5+i<m_ShowItem.size();i++){
							int itemindex=(Integer)this.m_ShowItem.elementAt(this.m_ItemShowIndex*5+i);
							int itemtype=g_Global.m_ResManager.GetItem(itemindex,1)[10];
							int itemicon=g_Global.m_ResManager.GetItem(itemindex,1)[0];
							g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+9)+1, 
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+9)+1, m_ItemIcon[itemtype].getWidth(), m_ItemIcon[itemtype].getWidth());
							g.drawImage(this.m_ItemIcon[itemtype], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+9)+1, 
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+9)+1
									-(this.m_ItemIcon[itemtype].getWidth())*itemicon, 18);
							ToolsManager.DrawNumber(g, m_UIImage[11], g_Global.m_ResManager.GetItemCount(itemindex), m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+9)+19, 
									  m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+9)+13, m_UIImage[11].getWidth()/10, m_UIImage[11].getHeight(), 20);
						}
						int rx,ry,rw,rh,showline;
						if(!isMove){
							// Image 8 stacks five tab highlights; the row for the current tab is
							// shown over that tab.
							g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_ItemTypeIndex+1), 
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_ItemTypeIndex+1), m_UIImage[8].getWidth(), m_UIImage[8].getHeight()/5);
							g.drawImage(this.m_UIImage[8], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_ItemTypeIndex+1)
									, m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_ItemTypeIndex+1)-(this.m_UIImage[8].getHeight()/5)*m_ItemTypeIndex, 18);
							// In the tab list, tabs 0 to 2 frame their equipment slot and show the
							// equipped item's text.
							if(this.m_ItemSubState==0){
								g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
								switch(m_ItemTypeIndex){
								case 0://头像
									this.DrawFrame(g, m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 6), 
											m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 6), 26, 26);
									break;
								case 1://武器
									this.DrawFrame(g, m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 7), 
											m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 7), 26, 26);
									break;
								case 2://衣服
									this.DrawFrame(g, m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 8), 
											m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 8), 26, 26);
									break;
								default:
									break;
								}
								if(actor.m_EquipItem[m_ItemTypeIndex]!=-1&&m_ItemTypeIndex<3){
									int itemindex=actor.m_EquipItem[m_ItemTypeIndex];
									rx = m_UIReferencePosX+this.m_MenuAni.getCollidesX(this.m_MenuAni.getSequenceFrame(), 0);
									ry = m_UIReferencePosY+m_MenuAni.getCollidesY(this.m_MenuAni.getSequenceFrame(), 0);
									rw = this.m_MenuAni.getCollidesWidth(this.m_MenuAni.getSequenceFrame(), 0);
									rh = this.m_MenuAni.getCollidesHeight(this.m_MenuAni.getSequenceFrame(), 0);
									showline=rw/Define.FONTWIDTH;			
									String info=g_Global.m_ResManager.GetItemName(itemindex)+g_Global.m_ResManager.GetItemDescript(itemindex);
									if(info!=null){
										int linecount=0;
										if(info.length()%showline==0){
											linecount=info.length()/showline;
										}
										else{
											linecount=info.length()/showline+1;
										}
										if(linecount>(rh/JIANGE)){
											if(m_InfoY++>(JIANGE*linecount)){
												m_InfoY=-rh;
											}
										}
										else{
											m_InfoY=0;
										}
										g.setColor(0xffffff);
										g.setClip(rx, ry, rw, rh);
										for(int i=0;i<info.length();i++){
											if(info.charAt(i)=='\\'&&(info.charAt(i+1)-48>=0&&9>=info.charAt(i+1)-48)){
												g.setColor(Define.TEXT_COLOR[info.charAt(i+1)-48]);
												i+=2;
											}
											g.drawChar(info.charAt(i), rx+(i%showline)*Define.FONTWIDTH, ry+(i/showline)*Define.FONTHEIGHT-m_InfoY, 18 );			
										}
									}
								}
							}
						}
						// The grid and its boards frame the selected slot and show that item's
						// text.
						if(this.m_ItemSubState==2||this.m_ItemSubState==3||this.m_ItemSubState==4){
							g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
							this.DrawFrame(g, m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_ItemUseIndex+9), 
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_ItemUseIndex+9), 26, 26);
							if(m_ItemUseIndex+m_ItemShowIndex*5<m_ShowItem.size()){
								int itemindex=(Integer)this.m_ShowItem.elementAt(m_ItemUseIndex+this.m_ItemShowIndex*5);
								rx = m_UIReferencePosX+this.m_MenuAni.getCollidesX(this.m_MenuAni.getSequenceFrame(), 0);
								ry = m_UIReferencePosY+m_MenuAni.getCollidesY(this.m_MenuAni.getSequenceFrame(), 0);
								rw = this.m_MenuAni.getCollidesWidth(this.m_MenuAni.getSequenceFrame(), 0);
								rh = this.m_MenuAni.getCollidesHeight(this.m_MenuAni.getSequenceFrame(), 0);
								showline=rw/Define.FONTWIDTH;			
								String info=g_Global.m_ResManager.GetItemName(itemindex)+g_Global.m_ResManager.GetItemDescript(itemindex);
								if(info!=null){
									int linecount=0;
									if(info.length()%showline==0){
										linecount=info.length()/showline;
									}
									else{
										linecount=info.length()/showline+1;
									}
									if(linecount>(rh/JIANGE)){
										if(m_InfoY++>(JIANGE*linecount)){
											m_InfoY=-rh;
										}
									}
									else{
										m_InfoY=0;
									}
									g.setColor(0xffffff);
									g.setClip(rx, ry, rw, rh);
									for(int i=0;i<info.length();i++){
										if(info.charAt(i)=='\\'&&(info.charAt(i+1)-48>=0&&9>=info.charAt(i+1)-48)){
											g.setColor(Define.TEXT_COLOR[info.charAt(i+1)-48]);
											i+=2;
										}
										g.drawChar(info.charAt(i), rx+(i%showline)*Define.FONTWIDTH, ry+(i/showline)*Define.FONTHEIGHT-m_InfoY, 18 );			
									}
								}
							}
						}
						// Each tab's action board lists three panel rows; m_SelectBoardIndex 0 to
						// 2 picks among them, matching the switch in KeyProcess sub-state 3.
						if(this.m_ItemSubState==3){
							if(this.m_ItemTypeIndex==0){
								this.DrawSelectBoard(g,-1,-1,new int[]{0,1,5},this.m_SelectBoardIndex);
							}
							else if(this.m_ItemTypeIndex==1||this.m_ItemTypeIndex==2){
								this.DrawSelectBoard(g,-1,-1,new int[]{1,4,5},this.m_SelectBoardIndex);
							}
							else if(this.m_ItemTypeIndex==3){
								this.DrawSelectBoard(g,-1,-1,new int[]{3,4,5},this.m_SelectBoardIndex);
							}
						}
						if(this.m_ItemSubState==4){
							int itemindex=(Integer)this.m_ShowItem.elementAt(m_ItemUseIndex+m_ItemShowIndex*5);
							DrawRefinery(g,3,actor,itemindex);
						}
						// Upgrading the equipped item shows its text and the upgrade panel.
						if(this.m_ItemSubState==5&&m_ItemTypeIndex<3){
							int itemindex=actor.m_EquipItem[m_ItemTypeIndex];
							int rx1 = m_UIReferencePosX+this.m_MenuAni.getCollidesX(this.m_MenuAni.getSequenceFrame(), 0);
							int ry1 = m_UIReferencePosY+m_MenuAni.getCollidesY(this.m_MenuAni.getSequenceFrame(), 0);
							rw = this.m_MenuAni.getCollidesWidth(this.m_MenuAni.getSequenceFrame(), 0);
							rh = this.m_MenuAni.getCollidesHeight(this.m_MenuAni.getSequenceFrame(), 0);
							int showline1=rw/Define.FONTWIDTH;			
							String info=g_Global.m_ResManager.GetItemName(itemindex)+g_Global.m_ResManager.GetItemDescript(itemindex);
							if(info!=null){
								int linecount=0;
								if(info.length()%showline1==0){
									linecount=info.length()/showline1;
								}
								else{
									linecount=info.length()/showline1+1;
								}
								if(linecount>(rh/JIANGE)){
									if(m_InfoY++>(JIANGE*linecount)){
										m_InfoY=-rh;
									}
								}
								else{
									m_InfoY=0;
								}
								g.setColor(0xffffff);
								g.setClip(rx1, ry1, rw, rh);
								for(int i=0;i<info.length();i++){
									if(info.charAt(i)=='\\'&&(info.charAt(i+1)-48>=0&&9>=info.charAt(i+1)-48)){
										g.setColor(Define.TEXT_COLOR[info.charAt(i+1)-48]);
										i+=2;
									}
									g.drawChar(info.charAt(i), rx1+(i%showline1)*Define.FONTWIDTH, ry1+(i/showline1)*Define.FONTHEIGHT-m_InfoY, 18 );			
								}
							}
							DrawRefinery(g,3,actor,itemindex);
						}
						if(this.m_ItemSubState==6){
							int itemindex=(Integer)this.m_ShowItem.elementAt(m_ItemUseIndex+this.m_ItemShowIndex*5);
							DrawEquipPanel(g,3,actor,itemindex);
						}
						if(this.m_ItemSubState==7){
							int itemindex=(Integer)this.m_ShowItem.elementAt(m_ItemUseIndex+this.m_ItemShowIndex*5);
							// The sell price is a quarter of field 9, the shop's buy price: a
							// price of 30 sells for 7 each.
							DrawBuySellBoard(g,GetItemName(itemindex),g_Global.m_ResManager.GetItem(itemindex,1)[9]/4,this.m_ItemNum,false);
						}
						// A scroll bar appears with more than three rows; itemline is the row
						// count rounded up, 16 items giving 4.
						if(this.m_ShowItem.size()>15){
							int itemline;
							if(this.m_ShowItem.size()%5==0){
								itemline=this.m_ShowItem.size()/5;
							}
							else{
								itemline=this.m_ShowItem.size()/5+1;
							}
							rx = m_UIReferencePosX+this.m_MenuAni.getCollidesX(this.m_MenuAni.getSequenceFrame(), 1);
							ry = m_UIReferencePosY+m_MenuAni.getCollidesY(this.m_MenuAni.getSequenceFrame(), 1);
							rw = this.m_MenuAni.getCollidesWidth(this.m_MenuAni.getSequenceFrame(), 1);
							rh = this.m_MenuAni.getCollidesHeight(this.m_MenuAni.getSequenceFrame(), 1);
							g.setClip(rx, ry, rw, rh);	
							this.DrawScrollBar(g, rx+rw/2, ry, ry+rh, itemline-1, this.m_CurScrollBarMoveTimes);
						}
						ToolsManager.DrawNumber(g, m_MoneyImg, actor.GetPropertyValue(Define.PROPERTY_MONEY, false),m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 24),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 24), m_MoneyImg.getWidth()/10, m_MoneyImg.getHeight(), 18);
						}
						break;
					case 4:
						{
						//成就界面显示
						g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 0),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 0),
								this.m_UIImage[10].getWidth(),m_UIImage[10].getHeight()/6);
						g.drawImage(this.m_UIImage[10], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 0)
								, m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 0)
								-(this.m_UIImage[10].getHeight()/6)*3, 18);
						
						// Field 3 of the equipped achievement is also its cell in this grid, so
						// the equip mark is drawn at that reference point.
						if(actor.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX]!=-1){
							int pointIndex=(Integer)g_Global.m_ResManager.GetAchievementData(actor.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX], 3);
							g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
							g.drawImage(m_EquipIcon,  m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), pointIndex), 
									  m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), pointIndex), 18);
						}
				
						if(this.m_AchievementSubState==1||this.m_AchievementSubState==2){
							g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
							this.DrawFrame(g, m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_AchievementIndex+1), 
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_AchievementIndex+1), 50, 50);
							// Finds the first achievement with state flag 2 whose cell matches the
							// selection; index 0 is used when none does.
							int achievementIndex=0;
							for(int i=0;i<g_Global.m_ResManager.GetAchievementSize();i++){
								if(g_Global.m_ResManager.GetAchievementState(i, 2)){
									if((Integer)g_Global.m_ResManager.GetAchievementData(i, 3)==m_AchievementIndex+1){
										achievementIndex=i;
										break;
									}
								}
							}
							int rx = m_UIReferencePosX+this.m_MenuAni.getCollidesX(this.m_MenuAni.getSequenceFrame(), 0);
							int ry = m_UIReferencePosY+this.m_MenuAni.getCollidesY(this.m_MenuAni.getSequenceFrame(), 0);
							int rw = this.m_MenuAni.getCollidesWidth(this.m_MenuAni.getSequenceFrame(), 0);
							int rh = this.m_MenuAni.getCollidesHeight(this.m_MenuAni.getSequenceFrame(), 0);
							int showline=rw/Define.FONTWIDTH;				
							String info=(String)g_Global.m_ResManager.GetAchievementData(achievementIndex, 1)+(String)g_Global.m_ResManager.GetAchievementData(achievementIndex, 2);
							if(info!=null){
								int linecount=0;
								if(info.length()%showline==0){
									linecount=info.length()/showline;
								}
								else{
									linecount=info.length()/showline+1;
								}
								if(linecount>(rh/JIANGE)){
									if(m_InfoY++>(JIANGE*linecount)){
										m_InfoY=-rh;
									}
								}
								else{
									m_InfoY=0;
								}
								g.setColor(0xffffff);
								g.setClip(rx, ry, rw, rh);
								for(int i=0;i<info.length();i++){
									if(info.charAt(i)=='\\'&&(info.charAt(i+1)-48>=0&&9>=info.charAt(i+1)-48)){
										g.setColor(Define.TEXT_COLOR[info.charAt(i+1)-48]);
										i+=2;
									}
									g.drawChar(info.charAt(i), rx+(i%showline)*Define.FONTWIDTH, ry+(i/showline)*Define.FONTHEIGHT-m_InfoY, 18 );			
								}
							}
						}
				
						if(this.m_AchievementSubState==2){	
							this.DrawSelectBoard(g,-1,-1,new int[]{1,5},this.m_SelectBoardIndex);
						}
						ToolsManager.DrawNumber(g, m_MoneyImg, actor.GetPropertyValue(Define.PROPERTY_MONEY, false),m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 10),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 10), m_MoneyImg.getWidth()/10, m_MoneyImg.getHeight(), 18);
					
						}
						break;
					case 5:
						{
						//商店界面显示
					
						g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 0),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 0),
								this.m_UIImage[10].getWidth(),m_UIImage[10].getHeight()/6);
						g.drawImage(this.m_UIImage[10], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 0)
								, m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 0)
								-(this.m_UIImage[10].getHeight()/6)*4, 18);
				
						// Here the highlight row is m_ItemTypeIndex+1, so row 0 of image 8 is not
						// used by the shop tabs.
						if(!isMove){//如果不移动
							g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_ItemTypeIndex+1), 
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_ItemTypeIndex+1), m_UIImage[8].getWidth(), m_UIImage[8].getHeight()/5);
							g.drawImage(this.m_UIImage[8], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_ItemTypeIndex+1)
									, m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_ItemTypeIndex+1)-(this.m_UIImage[8].getHeight()/5)*(m_ItemTypeIndex+1), 18);
						}
						ToolsManager.DrawNumber(g, m_MoneyImg, actor.GetPropertyValue(Define.PROPERTY_MONEY, false),m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 19),
							m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 19), m_MoneyImg.getWidth()/10, m_MoneyImg.getHeight(), 18);
				
						//刷新商店界面
						int shopindex=0;
						int itemindex=0;
						// Tab 0 to 2 maps straight to shop list 0 to 2.
						switch(m_ItemTypeIndex+1){
						case 1:
							shopindex=0;
							break;
						case 2:
							shopindex=1;
							break;
						case 3:
							shopindex=2;
							break;
						default:
							break;
						}
						// At most 15 items from the first visible row; a null list shows nothing.
						for(int i=0;i<15&&m_Shop[shopindex]!=null&& this.m_ItemShowIndex*5+i<m_Shop[shopindex].length;i++){
							itemindex=m_Shop[shopindex][this.m_ItemShowIndex*5+i];
							int itemtype=g_Global.m_ResManager.GetItem(itemindex,1)[10];
							int itemicon=g_Global.m_ResManager.GetItem(itemindex,1)[0];
							g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+4)+1, 
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+4)+1, m_ItemIcon[itemtype].getWidth(), m_ItemIcon[itemtype].getWidth());
							g.drawImage(this.m_ItemIcon[itemtype], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+4)+1, 
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+4)+1
									-(this.m_ItemIcon[itemtype].getWidth())*itemicon, 18);
						}
						if(m_ItemSubState==1||m_ItemSubState==2){
							g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
							this.DrawFrame(g, m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_ItemUseIndex+4), 
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_ItemUseIndex+4), 26, 26);
							if(m_Shop[shopindex]!=null&&m_ItemUseIndex+this.m_ItemShowIndex*5<m_Shop[shopindex].length){
								itemindex=m_Shop[shopindex][m_ItemUseIndex+this.m_ItemShowIndex*5];
								int rx = m_UIReferencePosX+this.m_MenuAni.getCollidesX(this.m_MenuAni.getSequenceFrame(), 0);
								int ry = m_UIReferencePosY+this.m_MenuAni.getCollidesY(this.m_MenuAni.getSequenceFrame(), 0);
								int rw = this.m_MenuAni.getCollidesWidth(this.m_MenuAni.getSequenceFrame(), 0);
								int rh = this.m_MenuAni.getCollidesHeight(this.m_MenuAni.getSequenceFrame(), 0);
								int showline=rw/Define.FONTWIDTH;			
								String info=g_Global.m_ResManager.GetItemName(itemindex)+g_Global.m_ResManager.GetItemDescript(itemindex);
								if(info!=null){
									int linecount=0;
									if(info.length()%showline==0){
										linecount=info.length()/showline;
									}
									else{
										linecount=info.length()/showline+1;
									}
									if(linecount>(rh/JIANGE)){
										if(m_InfoY++>(JIANGE*linecount)){
											m_InfoY=-rh;
										}
									}
									else{
										m_InfoY=0;
									}
									g.setColor(0xffffff);
									g.setClip(rx, ry, rw, rh);
									for(int i=0;i<info.length();i++){
										if(info.charAt(i)=='\\'&&(info.charAt(i+1)-48>=0&&9>=info.charAt(i+1)-48)){
											g.setColor(Define.TEXT_COLOR[info.charAt(i+1)-48]);
											i+=2;
										}
										g.drawChar(info.charAt(i), rx+(i%showline)*Define.FONTWIDTH, ry+(i/showline)*Define.FONTHEIGHT-m_InfoY, 18 );			
									}
								}
							}
						}
						// The buy board charges the full field-9 price per unit, against the
						// quarter used when selling.
						if(m_ItemSubState==2){
							this.DrawBuySellBoard(g,GetItemName(itemindex),g_Global.m_ResManager.GetItem(itemindex,1)[9],this.m_ItemNum,true);
						}
						if(this.m_Shop[shopindex]!=null&&this.m_Shop[shopindex].length>15){
							int itemline;
							if(this.m_Shop[shopindex].length%5==0){
								itemline=this.m_Shop[shopindex].length/5;
							}
							else{
								itemline=this.m_Shop[shopindex].length/5+1;
							}
							int rx = m_UIReferencePosX+this.m_MenuAni.getCollidesX(this.m_MenuAni.getSequenceFrame(), 1);
							int ry = m_UIReferencePosY+m_MenuAni.getCollidesY(this.m_MenuAni.getSequenceFrame(), 1);
							int rw = this.m_MenuAni.getCollidesWidth(this.m_MenuAni.getSequenceFrame(), 1);
							int rh = this.m_MenuAni.getCollidesHeight(this.m_MenuAni.getSequenceFrame(), 1);
							g.setClip(rx, ry, rw, rh);	
							this.DrawScrollBar(g, rx+rw/2, ry, ry+rh, itemline-1, this.m_CurScrollBarMoveTimes);
						}
						}
						break;
					case 6:
						{
						//任务界面显示
						g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 0), 
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 0), this.m_UIImage[10].getWidth(),
								this.m_UIImage[10].getHeight()/6);
						g.drawImage(this.m_UIImage[10], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 0)
								, m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 0)
								-(this.m_UIImage[10].getHeight()/6)*5, 18);
						ToolsManager.DrawNumber(g, m_MoneyImg, actor.GetPropertyValue(Define.PROPERTY_MONEY, false),
								m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 7),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 7), m_MoneyImg.getWidth()/10, m_MoneyImg.getHeight(),
								18);
				
						if(!isMove){//如果不移动
							g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_QuestTypeIndex+1), 
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_QuestTypeIndex+1), 
									m_UIImage[9].getWidth(), m_UIImage[9].getHeight()/2);
							g.drawImage(this.m_UIImage[9], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_QuestTypeIndex+1)
									, m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_QuestTypeIndex+1)
									-(this.m_UIImage[9].getHeight()/2)*m_QuestTypeIndex, 18);
						}
				
						g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
						// Up to four quests. A state above 1 shows the name, otherwise a
						// placeholder; state 4 uses the left half of image 18 and other states the
						// right half.
						for(int i=0;i<g_Global.m_ResManager.GetQuestSize(m_QuestTypeIndex+1)&&i<4;i++){
							String name;
							// GetQuestState takes (quest, type) while GetQuestData takes (type,
							// quest, field); the type is m_QuestTypeIndex+1 in both.
							if(g_Global.m_ResManager.GetQuestState(m_QuestShowIndex+i,m_QuestTypeIndex+1)>1){
								name=(String)g_Global.m_ResManager.GetQuestData(m_QuestTypeIndex+1,m_QuestShowIndex+i, 1);
							}
							else{
								name="？？？？";
							}
							if(name!=null){
								g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+3), m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+3), 
										this.m_UIImage[18].getWidth()/2, this.m_UIImage[18].getHeight());
								//判断任务是否进行中
								if(g_Global.m_ResManager.GetQuestState(m_QuestShowIndex+i, m_QuestTypeIndex+1)==4){
									g.drawImage(this.m_UIImage[18], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+3), 
											m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+3), 18);
								}
								else{
									g.drawImage(this.m_UIImage[18], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+3)
											-this.m_UIImage[18].getWidth()/2, m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+3), 18);
								}
								g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
								//开始第二字符串的绘制
								g.setColor(0xffffff);
								g.drawString(name, m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+3)
												+ 5+this.m_UIImage[18].getWidth()/2, m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+3), 18);
							}	
						}
						// The selected quest is framed, and its field-2 text shown only once its
						// state is above 1.
						if(m_QuestSubState==1||m_QuestSubState==2){
							g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
							this.DrawFrame(g, m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_QuestIndex+3), 
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_QuestIndex+3), 170, 26);
							if(g_Global.m_ResManager.GetQuestState(m_QuestShowIndex+m_QuestIndex,m_QuestTypeIndex+1)>1){
								int rx = m_UIReferencePosX+this.m_MenuAni.getCollidesX(this.m_MenuAni.getSequenceFrame(), 0);
								int ry = m_UIReferencePosY+m_MenuAni.getCollidesY(this.m_MenuAni.getSequenceFrame(), 0);
								int rw = this.m_MenuAni.getCollidesWidth(this.m_MenuAni.getSequenceFrame(), 0);
								int rh = this.m_MenuAni.getCollidesHeight(this.m_MenuAni.getSequenceFrame(), 0);
								int showline=rw/Define.FONTWIDTH;			
								String info=(String)g_Global.m_ResManager.GetQuestData(m_QuestTypeIndex+1, m_QuestShowIndex+m_QuestIndex, 2);
								if(info!=null){
									int linecount=0;
									if(info.length()%showline==0){
										linecount=info.length()/showline;
									}
									else{
										linecount=info.length()/showline+1;
									}
									if(linecount>(rh/JIANGE)){
										if(m_InfoY++>(JIANGE*linecount)){
											m_InfoY=-rh;
										}
									}
									else{
										m_InfoY=0;
									}
									g.setColor(0xffffff);
									g.setClip(rx, ry, rw, rh);
									for(int i=0;i<info.length();i++){
										if(info.charAt(i)=='\\'&&(info.charAt(i+1)-48>=0&&9>=info.charAt(i+1)-48)){
											g.setColor(Define.TEXT_COLOR[info.charAt(i+1)-48]);
											i+=2;
										}
										g.drawChar(info.charAt(i), rx+(i%showline)*Define.FONTWIDTH, ry+(i/showline)*Define.FONTHEIGHT-m_InfoY, 18 );			
									}
								}
							}
						}
						if(m_QuestSubState==2){
							if(this.m_QuestTypeIndex==0){
								this.DrawSelectBoard(g,-1,-1,new int[]{9,5},this.m_SelectBoardIndex);
							}
							else{//主支线任务
								// Type-2 quests show the cost from field 9 with title row 11 and
								// three options.
								this.DrawSelectBoard(g,Integer.parseInt(g_Global.m_ResManager.GetQuestData(m_QuestTypeIndex+1, m_QuestShowIndex+m_QuestIndex, 9).toString()),11,new int[]{8,9,5},this.m_SelectBoardIndex);
							}
						}
					
						// The scroll bar appears with more than four quests and treats each quest
						// as one line.
						if(g_Global.m_ResManager.GetQuestSize(m_QuestTypeIndex+1)>4){
							int itemline=g_Global.m_ResManager.GetQuestSize(m_QuestTypeIndex+1);
							int rx = m_UIReferencePosX+this.m_MenuAni.getCollidesX(this.m_MenuAni.getSequenceFrame(), 1);
							int ry = m_UIReferencePosY+this.m_MenuAni.getCollidesY(this.m_MenuAni.getSequenceFrame(), 1);
							int rw = this.m_MenuAni.getCollidesWidth(this.m_MenuAni.getSequenceFrame(), 1);
							int rh = this.m_MenuAni.getCollidesHeight(this.m_MenuAni.getSequenceFrame(), 1);
							g.setClip(rx, ry, rw, rh);	
							this.DrawScrollBar(g, rx+rw/2, ry, ry+rh, itemline-1, this.m_CurScrollBarMoveTimes);
						}
						if(this.m_QuestSubState==3){
						//显示任务详细
						int offy=70;
						// Full-screen details: start NPC (field 3), start place (field 5), needs
						// (field 7) and awards (field 8). Need rows are {kind, id, required,
						// current}; kind 1 is a kill of property id, any other kind an item.
						ToolsManager.drawBorder(g, 0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT, ToolsManager.m_BoardImg, ToolsManager.PANELBORDERINFO, 924190);
						g.setColor(0xffffff);
				//显示任务详细信息
						short startnpc=Short.parseShort((String)g_Global.m_ResManager.GetQuestData(this.m_QuestTypeIndex+1, this.m_QuestShowIndex+m_QuestIndex, 3));
						short startlocial=Short.parseShort((String)g_Global.m_ResManager.GetQuestData(this.m_QuestTypeIndex+1, this.m_QuestShowIndex+m_QuestIndex, 5));
						int[][] questneed=(int[][])g_Global.m_ResManager.GetQuestData(this.m_QuestTypeIndex+1, this.m_QuestShowIndex+m_QuestIndex, 7);
						int[][] questaward=(int[][])g_Global.m_ResManager.GetQuestData(this.m_QuestTypeIndex+1, this.m_QuestShowIndex+m_QuestIndex, 8);
						g.drawString("起始NPC："+startnpc, 5, 5, 18);
						g.drawString("起始地点："+startlocial, 5, 25, 18);
						g.drawString("任务要求:", 5, 45, 18);
						for(int i=0;i<questneed.length;i++){
							if(questneed[i][0]==1){
								g.drawString("需要杀死"+g_Global.m_ResManager.GetPropertyName(questneed[i][1])+":"+questneed[i][3]+"/"+questneed[i][2], 5, i*20+offy, 18);
							}
							else{
								g.drawString("需要得到"+GetItemName(questneed[i][1])+":"+questneed[i][3]+"/"+questneed[i][2], 5, i*20+offy, 18);
							}
							// With three need rows at 70, 90 and 110, offy becomes 110, the award
							// title goes at 130 and awards start at 150.
							if(i==(questneed.length-1)){
								offy+=i*20;
							}
						}
						offy+=20;
						g.drawString("任务奖励：", 5, offy, 18);
						offy+=20;
						// Award rows are {kind, value}; kinds 1 to 4 each get their own label, and
						// any other kind prints nothing.
						for(int i=0;i<questaward.length;i++){
							if(questaward[i][0]==1){
								g.drawString("得到金钱："+questaward[i][1], 5, i*20+offy, 18);
							}
							else if(questaward[i][0]==2){
								g.drawString("得到经验："+questaward[i][1], 5, i*20+offy, 18);
							}
							else if(questaward[i][0]==3){
								g.drawString("得到至情之心："+questaward[i][1], 5, i*20+offy, 18);
							}
							else if(questaward[i][0]==4){
								g.drawString("得到物品："+questaward[i][1], 5, i*20+offy, 18);
							}
						}
						}
						}
						break;
					case 8:
						// Music prompt for animation 8, drawn half a font height above its
						// reference point.
						g.setColor(0xffffff);
						g.drawString("是否开启音乐？", m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 0),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 0)-Define.FONTHEIGHT/2, 17);
						break;
					default:
						break;
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				break;
			case GS_MAPLOGIC:
				{
					// The mini-map clip is collision box 0 of the current menu frame.
					g.setClip(0,0,Define.SCREEN_WIDTH,Define.SCREEN_HEIGHT);
					m_MenuAni.DrawAnimation(g, -1, -1);
					int rx = m_UIReferencePosX+this.m_MenuAni.getCollidesX(this.m_MenuAni.getSequenceFrame(), 0);
					int ry = m_UIReferencePosY+this.m_MenuAni.getCollidesY(this.m_MenuAni.getSequenceFrame(), 0);
					int rw = this.m_MenuAni.getCollidesWidth(this.m_MenuAni.getSequenceFrame(), 0);
					int rh = this.m_MenuAni.getCollidesHeight(this.m_MenuAni.getSequenceFrame(), 0);
					g.setClip(rx, ry, rw, rh);
				}
				break;
			default:
				break;
			}
			// The flash fill goes over everything, menus included.
			if(m_FlashScreen){
				g.setColor(m_FlashColor[0],m_FlashColor[1],m_FlashColor[2]);
				g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
				g.fillRect(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			}
		}
		else{
			m_help.draw(g);
		}
	}

	/**
	 * 按键处理
	 * 
	 */
	@Override
	public void KeyProcess() {
		// No input while a help panel is open. Play keys open menus or panels, menu keys move
		// between screens and sub-states, and mini-map keys move the mini-map.
		if (m_help != null)
			return;
		Sprite actor = (Sprite) m_SprVec.elementAt(0);
		

		switch (m_CurrentLogicState) {
		case GS_GAMELOGIC:
			// Left soft opens the system menu at its first row; right soft opens the property
			// screen with the cursor on the tabs; star opens the quest help text; pound queues
			// command `1 with argument 4. Opening anything turns off Script.isstarttime.
			if (g_Global.m_InputManager
					.isPressed(InputManager.K_LSOFT)
					|| g_Global.m_InputManager
							.isPointerPressed(Define.GAMEPANEL[0])) {
				m_CurrentLogicState = GS_MENULOGIC;
				Script.isstarttime = false;
				m_MenuAni.SetAnimation(0);
				m_CurrentMenuState = 0;
				m_SystemMenuIndex = 0;
			} else if (g_Global.m_InputManager
					.isPressed(InputManager.K_RSOFT)
					|| g_Global.m_InputManager
							.isPointerPressed(Define.GAMEPANEL[1])) {
				m_CurrentLogicState = GS_MENULOGIC;
				Script.isstarttime = false;
				isMove=true;
				m_MenuAni.SetAnimation(1);
				 m_CurrentMenuState = 1;
				g_Global.m_InputManager.clearButton();
			} else if (g_Global.m_InputManager
					.isPressed(InputManager.K_STAR)
					|| g_Global.m_InputManager
							.isPointerPressed(Define.GAMEPANEL[7])) {
				// GetQuestStr may return null, and a fixed fallback text is shown then.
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

		case GS_MENULOGIC: {
			switch (m_CurrentMenuState) {
			// The system menu wraps over SYSTEMCOUNT rows. Confirming stores the row in
			// ScriptManager.m_Mem[20] and queues command `1 with argument 2, leaving the action to
			// scripts.
			case 0:
				if (g_Global.m_InputManager
						.isPressed(InputManager.K_RSOFT)
						|| g_Global.m_InputManager
								.isPointerPressed(Define.OKCANEL[1])) {
					m_CurrentLogicState = GS_GAMELOGIC;
					Script.isstarttime = true;
				} else if (g_Global.m_InputManager
						.isPressed(InputManager.K_2
								| InputManager.K_UP)) {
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
					ScriptManager.m_Mem[20] = m_SystemMenuIndex;
					g_Global.m_ScriptManager.AddCommand(
							new String[][] { new String[] { "`1", "2" } },
							false);
				}
				break;
			// The property screen has no list: left goes to quests (6) and right to skills (2),
			// resetting that screen's cursors. The screens form a ring 1, 2, 3, 4, 5, 6 and back
			// to 1.
			case 1:
				if (g_Global.m_InputManager
						.isPressed(InputManager.K_RSOFT)
						|| g_Global.m_InputManager
								.isPointerPressed(Define.OKCANEL[1])) {
					m_CurrentLogicState = GS_GAMELOGIC;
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
				// isMove true means the cursor is on the screen tabs: left and right change
				// screen, and confirm or down enters the list, here only when the first skill slot
				// is filled.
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
						isMove = false;
					}
					// Checked after the tab moves, outside their else chain, so right soft leaves
					// the menu whatever else was pressed.
					if (g_Global.m_InputManager
							.isPressed(InputManager.K_RSOFT)
							|| g_Global.m_InputManager
									.isPointerPressed(Define.OKCANEL[1])) {
						m_CurrentLogicState = GS_GAMELOGIC;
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
							// A skill already at m_Magicmaxlv queues a command instead of opening
							// the board.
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
							// Up moves the highlight, scrolls the window at the top row, and
							// returns to tab mode from the first skill.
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
							m_InfoY = -20;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_8
										| InputManager.K_DOWN)) {
							// Down counts leading skills among four, moves the highlight to row 2,
							// then scrolls; m_SkillShowIndex is capped so the last skill stays in
							// view. With four skills the window starts at most at skill 1.
							int skillcount = 0;
							for (int i = 0; i < 4; i++) {
								if (actor.m_Skill[i] > 0)
									++skillcount;
								else
									break;
							}
							if (m_CurScrollBarMoveTimes < (skillcount - 1))
								m_CurScrollBarMoveTimes++;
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
									actor.m_SkillPoint -= lvuprequire;
									actor.m_Skill[m_SkillIndex
											+ m_SkillShowIndex] = (byte) nextmagic;
									// 先去掉旧等级法术的属性加成
									if (isuse == 0) {
										actor.SetProperty(false, true,
												Define.PROPERTY_ACT, -magic.m_MagicAddAct);
										actor.SetProperty(false, true,
												Define.PROPERTY_CRIT, -magic.m_MagicAddCrit);
										actor.SetProperty(false, true,
												Define.PROPERTY_DEF, -magic.m_MagicAddDef);
										actor.SetProperty(false, true,
												Define.PROPERTY_HEDGE, -magic.m_MagicAddHedge);
										actor.SetProperty(false, true,
												Define.PROPERTY_HITTING, -magic.m_MagicAddHitting);
										actor.SetProperty(false, true,
												Define.PROPERTY_HP, -magic.m_MagicAddHP);
										actor.SetProperty(false, true,
												Define.PROPERTY_MP, -magic.m_MagicAddMP);
									}
									magic = g_Global.m_ResManager
											.GetMagic(nextmagic);
									if (isuse == 0) {
										actor.SetProperty(false, true,
												Define.PROPERTY_ACT, magic.m_MagicAddAct);
										actor.SetProperty(false, true,
												Define.PROPERTY_CRIT, magic.m_MagicAddCrit);
										actor.SetProperty(false, true,
												Define.PROPERTY_DEF, magic.m_MagicAddDef);
										actor.SetProperty(false, true,
												Define.PROPERTY_HEDGE, magic.m_MagicAddHedge);
										actor.SetProperty(false, true,
												Define.PROPERTY_HITTING, magic.m_MagicAddHitting);
										actor.SetProperty(false, true,
												Define.PROPERTY_HP, magic.m_MagicAddHP);
										actor.SetProperty(false, true,
												Define.PROPERTY_MP, magic.m_MagicAddMP);
									}
									// The skill achievement advances by the points spent.
									this.CheckAchievement(Define.ACHIEVEMENT_SKILL, lvuprequire);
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
							// Two options, wrapping.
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
				// Bag screen in tab mode: left to skills, right to achievements, confirm or down
				// enters the tab list.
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
						m_CurrentLogicState = GS_GAMELOGIC;
						Script.isstarttime = true;
					}
				} else {
					// Tab list: confirm on tabs 1 to 4 enters the grid. On tab 0 with an item
					// equipped it opens the upgrade for that item, unless its level field 11
					// already equals its maximum field 12.
					if (m_ItemSubState == 0) {
						if (g_Global.m_InputManager
								.isPressed(InputManager.K_LSOFT
										| InputManager.K_5
										| InputManager.K_FIRE)
								|| g_Global.m_InputManager
										.isPointerPressed(Define.OKCANEL[0])) {
							if (m_ItemTypeIndex > 0)
								m_ItemSubState = 2;
							else if ((g_Global.m_InputManager
									.isPressed(InputManager.K_LSOFT
											| InputManager.K_5
											| InputManager.K_FIRE) || g_Global.m_InputManager
									.isPointerPressed(Define.OKCANEL[0]))
									&& m_ItemTypeIndex == 0
									&& actor.m_EquipItem[m_ItemTypeIndex] != -1) {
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
							// Right enters the grid at its top-left slot.
							m_ItemSubState = 2;
							m_ItemUseIndex = 0;
							m_ItemShowIndex = 0;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_2
										| InputManager.K_UP)) {
							// Five tabs 0 to 4 without wrap; up from tab 0 returns to tab mode.
							// Each move rebuilds m_ShowItem for the new tab.
							if (--m_ItemTypeIndex < 0) {
								m_ItemTypeIndex = 0;
								isMove = true;
							}
							m_ItemShowIndex = 0;
							SoftShowBag(actor);
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_8
										| InputManager.K_DOWN)) {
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
							// Acting on a slot needs an item there and a tab from 0 to 3; tab 4
							// items have no board.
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
							// Left at the start of a row (0, 5 or 10) returns to the tab list;
							// right stops at a row end (4, 9 or 14). The scroll bar follows the
							// absolute row.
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
							// Up moves one row; from the top visible row it scrolls, and from the
							// first row it wraps to the last window. With 23 items, five rows, the
							// window jumps to row 2 and the cursor to the same column of the
							// bottom visible row.
							int itemlines;
							if (m_ShowItem.size() % 5 == 0)
								itemlines = m_ShowItem.size() / 5;
							else
								itemlines = m_ShowItem.size() / 5 + 1;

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
							// Down mirrors it: past the third visible row it scrolls while rows
							// remain, otherwise it wraps to the first window.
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
							// Tab 0 options: upgrade, equip, back. An item at its maximum level
							// queues a command instead of opening the upgrade.
							if (m_ItemTypeIndex == 0) {
								int useItemIndex = (Integer) m_ShowItem
										.elementAt(m_ItemUseIndex + m_ItemShowIndex
												* 5);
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
									// Use: an item restoring only field 2 is refused while
									// property 0 is full, one restoring only field 3 while
									// property 1 is full, and one restoring both only while both
									// are full. After use, a count of 0 removes it from the bag.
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
								// Option 1 on tab 3 opens the sell board starting at one unit.
								case 1:
									m_ItemSubState = 7;
									m_ItemNum = 1;
									break;
								case 2:
									m_ItemSubState = 2;
									break;
								}
							} else {
								// Tabs 1 and 2: equip, sell, back.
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
							// Three options, wrapping.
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
							// Two upgrade paths for a bag item. Action 0 costs five times field
							// 14; action 1 costs field 14 and fails when Rand(1,1000) exceeds
							// field 18. The money is spent before the roll, so a failed roll still
							// costs it. Success trades one unit for one unit of the next-level
							// item in field 13.
							switch (m_SelectAction) {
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
											Define.PROPERTY_MONEY,
											-g_Global.m_ResManager
													.GetItem(
															itemindex,
															1)[14] * 5);
									int itemNextindex = g_Global.m_ResManager
											.GetItem(
													itemindex,
													1)[13];
									// The old item loses one unit and leaves the bag at its last
									// unit; the next item gains one, inserted at the old item's
									// position when not already in the bag.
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
									// Reaching the maximum level returns to the grid.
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
											Define.PROPERTY_MONEY,
											-g_Global.m_ResManager
													.GetItem(
															itemindex,
															1)[14]);
									// A roll above field 18 fails: with field 18 at 600, rolls
									// from 601 up fail.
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
							// Back returns to the action board.
							m_ItemSubState = 3;
						} else if (g_Global.m_InputManager
								.isPressed(InputManager.K_2
										| InputManager.K_UP)) {
							// Two actions, wrapping.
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
							// The same two paths for the equipped item; success clears
							// Sprite.isNoUpItem and equips the next-level item with EquipItem.
							switch (m_SelectAction) {
							case 0: {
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
											Define.PROPERTY_MONEY,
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
											Define.PROPERTY_MONEY,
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
						// Equip is refused while player property 9 is below the item's field 15,
						// unless the item number is listed, as a string, in actor.m_IngoreItemLv.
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
								if (actorlv < itemneedlv && !ingoreitemlv) {
									g_Global.m_ScriptManager.AddCommand(
											new String[][] { new String[] {
													"`20", "等级不足\\n无法装备" } },
											false);
									break;
								}
								// One unit leaves the bag before EquipItem; either call returning
								// true rebuilds the shown list.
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
						// Sells m_ItemNum units at a quarter of field 9 each, taken on the total:
						// 3 units at price 30 give 90/4 = 22.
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
							actor.SetProperty(
									false,
									true,
									Define.PROPERTY_MONEY,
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
							// The count wraps between 1 and the number held.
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
				// Achievement tab mode: right soft returns to play, left goes to the bag, right to
				// the shop, and down or confirm starts picking cells.
				if (m_AchievementSubState == 0) {
					if (g_Global.m_InputManager
							.isPressed(InputManager.K_RSOFT)
							|| g_Global.m_InputManager
									.isPointerPressed(Define.OKCANEL[1])) {
						m_CurrentLogicState = GS_GAMELOGIC;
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
						// Nine cells 0 to 8: left and right wrap, down adds four only from cells 0
						// to 3, and up from the top row returns to tab mode while from cell 8 it
						// goes to 3.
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
						if (m_AchievementIndex + 4 < 8) {
							m_AchievementIndex += 4;
						}
						m_InfoY = -20;
					} else if (g_Global.m_InputManager
							.isPressed(InputManager.K_2
									| InputManager.K_UP)) {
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
							// The same cell search Paint uses; the achievement is equipped only
							// when its state flag 1 is set.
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
								actor.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX] = achievementIndex;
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
				// Shop tab mode, with left to achievements and right to quests.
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
						m_CurrentLogicState = GS_GAMELOGIC;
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
							// Three shop tabs, 0 to 2, without wrap.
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
							// Confirm on a filled slot opens the count board unless the player
							// already holds Define.ITEMMAXNUM of that item.
							if (m_Shop[m_ItemTypeIndex] != null
									&& m_ItemUseIndex + m_ItemShowIndex * 5 < m_Shop[m_ItemTypeIndex].length) {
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
							// A null shop list sends left back to the tab list and makes the other
							// direction keys do nothing.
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
						// Tab 0 to 2 maps straight to shop list 0 to 2, as in Paint.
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

							// Cost is field 9 times the count; too little money calls IsSend(0)
							// and leaves the board open.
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
										Define.PROPERTY_MONEY,
										-g_Global.m_ResManager
												.GetItem(
														itemindex,
														1)[9]
												* m_ItemNum);
								actor.SetGoods(itemindex, m_ItemNum, true);
								SoftShowBag(actor);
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
							// The count wraps between 1 and the room left under ITEMMAXNUM:
							// holding 95 with a maximum of 99 gives 1 to 4.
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
				// Quest tab mode, with left to the shop and right to the property screen.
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
						m_CurrentLogicState = GS_GAMELOGIC;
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
							// Two quest types, 0 and 1, without wrap.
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
							// Only quests in state 2 or above open the board.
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
							// Up at the top row scrolls the window back by one.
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
							// Down past the fourth row scrolls while quests remain below.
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
							// Type 0 offers viewing the text or going back. Type 1 offers
							// completing by paying the field-9 cost, viewing full details, or
							// going back.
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
									// The state here is read with type 2, which equals
									// m_QuestTypeIndex+1 in this branch.
									if (g_Global.m_ResManager.GetQuestState(
											m_QuestShowIndex + m_QuestIndex,
											2) == 4) {
										g_Global.m_ScriptManager.AddCommand(
												new String[][] { new String[] {
														"`20", "该任务已完成" } },
												false);
									} else {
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
													Define.PROPERTY_MONEY,
													-(Integer
															.parseInt(g_Global.m_ResManager
																	.GetQuestData(
																			m_QuestTypeIndex + 1,
																			m_QuestShowIndex
																					+ m_QuestIndex,
																			9)
																	.toString())));
											// Paying the cost moves the quest straight to state 4.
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
									// Builds the detail text for a help panel: name, text, needs
									// as current/required, then awards, each on its own line.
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
				// Confirm unmutes and plays the saved track; cancel mutes and stops it. Both
				// return to the system menu.
				if (g_Global.m_InputManager
						.isPressed(InputManager.K_LSOFT
								| InputManager.K_5 | InputManager.K_FIRE)
						|| g_Global.m_InputManager
								.isPointerPressed(Define.OKCANEL[0])) {
					try {
						g_Global.m_MediaManager.SetMute(false);
						g_Global.m_MediaManager.Play(
								g_Global.m_MediaManager.m_SaveIndex,
								"audio/midi", null, g_Global.m_MediaManager.m_SaveLoop);
					} catch (Exception e) {
						e.printStackTrace();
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
						e.printStackTrace();
					}
					m_MenuAni.SetAnimation(0);
					m_CurrentMenuState = 0;
				}
				break;
			}
		}
			break;

		case GS_MAPLOGIC: {
			// The mini-map area is collision box 0 of the current menu frame.
			int rw = m_MenuAni.getCollidesWidth(m_MenuAni.getSequenceFrame(), 0);
			int rh = m_MenuAni.getCollidesHeight(m_MenuAni.getSequenceFrame(), 0);
			// Soft keys return to play; held directions call MoveMiniMap with a 6-pixel step
			// opposite to the key.
			if (g_Global.m_InputManager
					.isPressed(InputManager.K_RSOFT
							| InputManager.K_LSOFT)
					|| g_Global.m_InputManager
							.isPointerPressed(Define.OKCANEL[0])
					|| g_Global.m_InputManager
							.isPointerPressed(Define.OKCANEL[1])) {
				m_CurrentLogicState = GS_GAMELOGIC;
			} else if (g_Global.m_InputManager
					.isKeyHolding(InputManager.K_2
							| InputManager.K_UP)) {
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

	@Override
	public void pointerPressed(int x, int y)
	{
		// Taps are ignored while loading or while the transition is drawing. Pending text takes
		// taps first; otherwise, for a player not under STILL or SERIAL control, the tap becomes a
		// virtual key by zone, and KeyProcess runs at once when scripts are idle or visual keys
		// are on.
		if (!g_Global.m_LoadThreadOn && EffectMananger.DrawJalousieComplate)
		{
			Sprite actor = (Sprite) m_SprVec.elementAt(0);

			if (!g_Global.m_TextManager.isEmpty())
			{
				g_Global.m_TextManager.pointerPressed(x, y);
			}
			else if (actor.m_ControlType != SpriteControl.STILL && actor.m_ControlType != SpriteControl.SERIAL)
			{
				if (m_help != null)
				{
					m_help.pointerPressed(x, y);
					g_Global.m_InputManager.doPointerPressed(x, y);
				}
				else
				{
					if (UI_Scene.setShowTouch)
					{
						switch (m_CurrentLogicState)
						{
							case GS_GAMELOGIC:
								// Keys and pointer state are cleared first, so only the tapped
								// zone's key is set.
								g_Global.m_InputManager.clearKey();
								g_Global.m_InputManager.unPointer();
								
								// Zones are tested in order and the first match wins: the soft-key
								// corners, sized 1.5 times the select image, then the pound, star
								// and zero buttons, the four skill keys, fire, and last the pad
								// when no touch already holds it.
								if (ToolsManager.isPointer(x, y, 0, 0, SysManager.img_select_w * 3 / 2, SysManager.img_select_h * 3 / 2))
								{
									InputManager.setKey(InputManager.K_LSOFT);
								}
								else if (ToolsManager.isPointer(x, y, Define.SCREEN_WIDTH - SysManager.img_select_w * 3 / 2, 0, SysManager.img_select_w * 3
										/ 2, SysManager.img_select_h * 3 / 2))
								{
									InputManager.setKey(InputManager.K_RSOFT);
								}
								else if (ToolsManager.isPointer(x, y, m_Space_x, m_Space_y, m_Space.getWidth(), m_Space.getHeight()))
								{
									InputManager.setKey(InputManager.K_POUND);
								}
								else if (ToolsManager.isPointer(x, y, m_Clew_x, m_Clew_y, m_Clew.getWidth(), m_Clew.getHeight()))
								{
									InputManager.setKey(InputManager.K_STAR);
								}
								else if (ToolsManager.isPointer(x, y, m_Shunt_x, m_Shunt_y, m_Shunt.getWidth(), m_Shunt.getHeight()))
								{
									InputManager.setKey(InputManager.K_0);
								}
								else if (ToolsManager.isPointer(x, y, m_Attkey_x + m_mAtt_x1,m_Attkey_y + m_mAtt_y1, m_mAtt_w, m_mAtt_h))
		                        {
									InputManager.setKey(InputManager.K_1);
		                        }
		                        else if (ToolsManager.isPointer(x, y, m_Attkey_x +m_mAtt_x2, m_Attkey_y + m_mAtt_y2, m_mAtt_w, m_mAtt_h))
		                        {
									InputManager.setKey(InputManager.K_3);
		                        }
		                        else if (ToolsManager.isPointer(x, y, m_Attkey_x + m_mAtt_x3, m_Attkey_y + m_mAtt_y3,m_mAtt_w, m_mAtt_h))
		                        {
									InputManager.setKey(InputManager.K_7);
		                        }
		                        else if (ToolsManager.isPointer(x, y, m_Attkey_x + m_mAtt_x4, m_Attkey_y + m_mAtt_y4, m_mAtt_w, m_mAtt_h))
		                        {
									InputManager.setKey(InputManager.K_9);
		                        }
		                        else if (ToolsManager.isPointer(x, y, m_Attkey_x + m_Att_x, m_Attkey_y + m_Att_y , m_Att_w, m_Att_w))
		                        {
									InputManager.setKey(InputManager.K_FIRE);
		                        }
								else if(dirctid == -1)
								{
									// Pad zones are fixed rectangles: up (24,162,127,46), down
									// (23,250,80,70), left (2,208,85,62) and right (91,208,85,62).
									// The touch id from SysManager.mtiddown is kept in dirctid so
									// dragging and release can follow it.
									if(ToolsManager.isPointer(x, y, 24, 162, 127, 46))
									{
										dirctid = SysManager.mtiddown;
										dirctcode = InputManager.K_UP;
										InputManager.setKey(InputManager.K_UP);
									}
									else if(ToolsManager.isPointer(x, y, 23, 250, 80, 70))
									{
										dirctid = SysManager.mtiddown;
										dirctcode = InputManager.K_DOWN;
										InputManager.setKey(InputManager.K_DOWN);
									}
									else if(ToolsManager.isPointer(x, y, 2, 208, 85, 62))
									{
										dirctid = SysManager.mtiddown;
										dirctcode = InputManager.K_LEFT;
										InputManager.setKey(InputManager.K_LEFT);
									}
									else if(ToolsManager.isPointer(x, y, 91, 208, 85, 62))
									{
										dirctid = SysManager.mtiddown;
										dirctcode = InputManager.K_RIGHT;
										InputManager.setKey(InputManager.K_RIGHT);
									}
								}
								
								break;		
									
							case GS_MENULOGIC:
								// In the menu the soft-key corners are twice the select image
								// size, and the pad zones work without tracking a touch id.
								if (ToolsManager.isPointer(x, y, 0, 0, SysManager.img_select_w * 2, SysManager.img_select_h * 2))
								{
									InputManager.setKey(InputManager.K_LSOFT);
								}
								else if (ToolsManager.isPointer(x, y, Define.SCREEN_WIDTH - SysManager.img_select_w * 2, 0, SysManager.img_select_w * 2,
										SysManager.img_select_h * 2))
								{
									InputManager.setKey(InputManager.K_RSOFT);
								}
								else if(ToolsManager.isPointer(x, y, 24, 162, 127, 46))
								{
									InputManager.setKey(InputManager.K_UP);
								}
								else if(ToolsManager.isPointer(x, y, 23, 250, 80, 70))
								{
									InputManager.setKey(InputManager.K_DOWN);
								}
								else if(ToolsManager.isPointer(x, y, 2, 208, 85, 62))
								{
									InputManager.setKey(InputManager.K_LEFT);
								}
								else if(ToolsManager.isPointer(x, y, 91, 208, 85, 62))
								{
									InputManager.setKey(InputManager.K_RIGHT);
								}
								
								else if (ToolsManager.isPointer(x, y, m_Attkey_x + m_Att_x, m_Attkey_y + m_Att_y, m_Att_w, m_Att_w))
								{
									InputManager.setKey(InputManager.K_FIRE);
								}
								break;
						}

						// KeyProcess runs only after setShowTouch let the tap through.
						if ((g_Global.m_ScriptManager.GetScriptIsNull() && EffectMananger.DrawJalousieComplate) 
								|| ScriptManager.m_IsVisualKey)
						{
							KeyProcess();
						}
					}
				}
			}
		}
	}

	@Override
	public void pointerReleased(int x, int y)
	{
		// In play only a release whose id matches SysManager.mtidup frees the pad; keys and
		// pointer state are cleared in every case.
		if(m_CurrentLogicState == GS_GAMELOGIC)
		{
			if(dirctid == SysManager.mtidup)
			{
				dirctid = -1;
			}
		
			g_Global.m_InputManager.clearKey();
			g_Global.m_InputManager.unPointer();
		}
		else
		{		
			dirctid = -1;
			g_Global.m_InputManager.clearKey();
			g_Global.m_InputManager.unPointer();
		}
	}

	@Override
	public void pointerDragged(int x, int y)
	{
		// Sliding across pad zones switches the direction key, only while dirctid equals
		// SysManager.mtidmove and only when the zone's key differs from dirctcode.
		if(m_CurrentLogicState == GS_GAMELOGIC)
		{
			if(SysManager.mtidmove == dirctid)
			{
				if(ToolsManager.isPointer(x, y, 24, 162, 127, 46))
				{
					if(dirctcode != InputManager.K_UP)
					{
						dirctcode = InputManager.K_UP;
						InputManager.setKey(InputManager.K_UP);
					}
				}
				else if(ToolsManager.isPointer(x, y, 23, 250, 80, 70))
				{
					if(dirctcode != InputManager.K_DOWN)
					{
						dirctcode = InputManager.K_DOWN;
						InputManager.setKey(InputManager.K_DOWN);
					}
				}
				else if(ToolsManager.isPointer(x, y, 2, 208, 85, 62))
				{
					if(dirctcode != InputManager.K_LEFT)
					{
						dirctcode = InputManager.K_LEFT;
						InputManager.setKey(InputManager.K_LEFT);
					}
				}
				else if(ToolsManager.isPointer(x, y, 91, 208, 85, 62))
				{
					if(dirctcode != InputManager.K_RIGHT)
					{
						dirctcode = InputManager.K_RIGHT;
						InputManager.setKey(InputManager.K_RIGHT);
					}
				}
			}
		}
	}

    //MenuControl
    public void DrawScrollBar(Graphics g, int x, int sy, int ey, int times, int curtimes)
    {
        // The thumb moves curtimes out of times steps along the track less its own height: track
        // 100, thumb 20, times 4 and curtimes 1 put it 20 below sy. The last step lands exactly at
        // the bottom, and times may be 0 only when curtimes is also 0, which takes that branch
        // without dividing.
        int len = ey - sy - m_ScrollBar.getHeight(); //减去滚动条的高度
        if(curtimes == times)
        {
            g.drawImage(m_ScrollBar,x,len+sy,17);
        }
        else
        {
            g.drawImage(m_ScrollBar,x,curtimes*len/times+sy,17);
        }
    }

    public void DrawEquipPanel(Graphics g, int curUI, Sprite actor, int itemIndex)
    {
        // Switches m_MenuAni to animation 10 to draw and place the comparison panel, and restores
        // curUI at the end; everything between reads animation 10's reference points.
        g.setClip(0,0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
        m_MenuAni.SetAnimation(10);

        m_MenuAni.DrawAnimation(g,-1,-1);

        int HpVal, MpVal, ActVal, DefVal, CritVal, HitVal, HedgeVal;
        // The item equipped in the current tab's slot, or -1. With none equipped the new item's
        // values are shown, otherwise the difference from the equipped one.
        int itemindex = actor.m_EquipItem[m_ItemTypeIndex];
        int nextIndex = itemIndex;

        // 未装备时显示新物品的属性，否则显示与当前装备的差值
        if(itemindex == -1)
        {
            // Field order read here: 2 HP, 3 MP, 4 attack, 5 defence, 8 crit, 7 hit, 6 hedge.
            HpVal = g_Global.m_ResManager.GetItem(nextIndex,1)[2];
            MpVal = g_Global.m_ResManager.GetItem(nextIndex,1)[3];
            ActVal =  g_Global.m_ResManager.GetItem(nextIndex,1)[4];
            DefVal = g_Global.m_ResManager.GetItem(nextIndex,1)[5];
            CritVal = g_Global.m_ResManager.GetItem(nextIndex,1)[8];
            HitVal = g_Global.m_ResManager.GetItem(nextIndex,1)[7];
            HedgeVal = g_Global.m_ResManager.GetItem(nextIndex,1)[6];
        }
        else
        {
            HpVal = g_Global.m_ResManager.GetItem(nextIndex,1)[2]-g_Global.m_ResManager.GetItem(itemindex,1)[2];
            MpVal = g_Global.m_ResManager.GetItem(nextIndex,1)[3]-g_Global.m_ResManager.GetItem(itemindex,1)[3];
            ActVal =  g_Global.m_ResManager.GetItem(nextIndex,1)[4]-g_Global.m_ResManager.GetItem(itemindex,1)[4];
            DefVal = g_Global.m_ResManager.GetItem(nextIndex,1)[5]-g_Global.m_ResManager.GetItem(itemindex,1)[5];
            CritVal = g_Global.m_ResManager.GetItem(nextIndex,1)[8]-g_Global.m_ResManager.GetItem(itemindex,1)[8];
            HitVal = g_Global.m_ResManager.GetItem(nextIndex,1)[7]-g_Global.m_ResManager.GetItem(itemindex,1)[7];
            HedgeVal = g_Global.m_ResManager.GetItem(nextIndex,1)[6]-g_Global.m_ResManager.GetItem(itemindex,1)[6];
        }

        // A negative difference uses the minus image and green digits, anything else the plus
        // image and red digits, with the absolute value drawn: -5 shows a minus and 5.
        g.drawImage(HpVal<0?m_MinusImg:m_PlusImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),0),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),0),20);
        ToolsManager.DrawNumber(g,HpVal<0?m_GrueenNumImg:m_RedNumImg,HpVal<0?-HpVal:HpVal,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),0),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),0),m_RedNumImg.getWidth()/10,m_RedNumImg.getHeight(),18);
        g.drawImage(MpVal<0?m_MinusImg:m_PlusImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),1),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),1),20);
        ToolsManager.DrawNumber(g,MpVal<0?m_GrueenNumImg:m_RedNumImg,MpVal<0?-MpVal:MpVal,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),1),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),1),m_RedNumImg.getWidth()/10,m_RedNumImg.getHeight(),18);
        g.drawImage(ActVal<0?m_MinusImg:m_PlusImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),2),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),2),20);
        ToolsManager.DrawNumber(g,ActVal<0?m_GrueenNumImg:m_RedNumImg,ActVal<0?-ActVal:ActVal,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),2),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),2),m_RedNumImg.getWidth()/10,m_RedNumImg.getHeight(),18);
        g.drawImage(DefVal<0?m_MinusImg:m_PlusImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),3),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),3),20);
        ToolsManager.DrawNumber(g,DefVal<0?m_GrueenNumImg:m_RedNumImg,DefVal<0?-DefVal:DefVal,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),3),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),3),m_RedNumImg.getWidth()/10,m_RedNumImg.getHeight(),18);
        g.drawImage(CritVal<0?m_MinusImg:m_PlusImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),4),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),4),20);
        ToolsManager.DrawNumber(g,CritVal<0?m_GrueenNumImg:m_RedNumImg,CritVal<0?-CritVal:CritVal,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),4),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),4),m_RedNumImg.getWidth()/10,m_RedNumImg.getHeight(),18);
        g.drawImage(HitVal<0?m_MinusImg:m_PlusImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),5),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),5),20);
        ToolsManager.DrawNumber(g,HitVal<0?m_GrueenNumImg:m_RedNumImg,HitVal<0?-HitVal:HitVal,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),5),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),5),m_RedNumImg.getWidth()/10,m_RedNumImg.getHeight(),18);
        g.drawImage(HedgeVal<0?m_MinusImg:m_PlusImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),6),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),6),20);
        ToolsManager.DrawNumber(g,HedgeVal<0?m_GrueenNumImg:m_RedNumImg,HedgeVal<0?-HedgeVal:HedgeVal,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),6),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),6),m_RedNumImg.getWidth()/10,m_RedNumImg.getHeight(),18);

        //--------------SelectButton-------------------------------
        int sh;
        // m_PanelImg holds text rows 19 pixels tall; buttons are five rows wide and one row plus 4
        // pixels high.
        int FONTW = 19;
        sh = FONTW + 4;
        int sw = FONTW * 5;
        // The selected action's button gets the first fill colour, the other the second.
        for(int i = 0; i < 2; i++)
        {
            if(i == m_SelectAction)
            {
                g.setColor(0x1d4759);
            }
            else
            {
                g.setColor(0x0e1a1e);
            }

            g.fillRoundRect(m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),7+i)-sw/2,m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),7+i)-sh/2,sw,sh,10,10);
            g.setColor(0xffffff);
            g.drawRoundRect(m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),7+i)-sw/2,m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),7+i)-sh/2,sw,sh,10,10);
        }
        // Each clip shows one 19-pixel row of m_PanelImg; the image offsets select row 1 for the
        // first button and row 5 for the second.
        g.setClip(m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),7)-sw/2,m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),7)-sh/2+2,sw,FONTW);
        g.drawImage(m_PanelImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),7),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),7)-FONTW*1 - FONTW/2,17);
        g.setClip(m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),8)-sw/2,m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),8)-sh/2+2,sw,FONTW);
        g.drawImage(m_PanelImg,m_UIReferencePosX+m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(),8),m_UIReferencePosY+m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(),8)-FONTW*5 - FONTW/2,17);
        m_MenuAni.SetAnimation(curUI);
    }

    /**
     * Upgrade panel for an item: current level (field 11), maximum level (field 12), the stat
     * gains of the next-level item (field 13) over this one, the cost for the chosen action, and
     * two buttons. Like DrawEquipPanel it borrows m_MenuAni, here animation 9, and restores curUI
     * at the end.
     */
    public void DrawRefinery(Graphics g, int curUI, Sprite actor, int itemIndex) {
        g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
        m_MenuAni.SetAnimation(9);
        m_MenuAni.DrawAnimation(g, -1, -1);

        int itemindex = itemIndex;
        // The cost drawn further down matches KeyProcess: five times field 14 for action 0, field
        // 14 for action 1.
        int nextIndex = g_Global.m_ResManager.GetItem(itemindex, 1)[13];
        int curClass = g_Global.m_ResManager.GetItem(itemindex, 1)[11];
        int maxClass = g_Global.m_ResManager.GetItem(itemindex, 1)[12];
        int HpPlus = 0;
        int MpPlus = 0;
        int ActPlus = 0;
        int DefPlus = 0;
        int CritPlus = 0;
        int HitPlus = 0;
        int HedgePlus = 0;
        HpPlus = g_Global.m_ResManager.GetItem(nextIndex, 1)[2] -
                g_Global.m_ResManager.GetItem(itemindex, 1)[2];
        MpPlus = g_Global.m_ResManager.GetItem(nextIndex, 1)[3] -
                g_Global.m_ResManager.GetItem(itemindex, 1)[3];
        ActPlus = g_Global.m_ResManager.GetItem(nextIndex, 1)[4] -
                g_Global.m_ResManager.GetItem(itemindex, 1)[4];
        DefPlus = g_Global.m_ResManager.GetItem(nextIndex, 1)[5] -
                g_Global.m_ResManager.GetItem(itemindex, 1)[5];
        CritPlus = g_Global.m_ResManager.GetItem(nextIndex, 1)[8] -
                g_Global.m_ResManager.GetItem(itemindex, 1)[8];
        HitPlus = g_Global.m_ResManager.GetItem(nextIndex, 1)[7] -
                g_Global.m_ResManager.GetItem(itemindex, 1)[7];
        HedgePlus = g_Global.m_ResManager.GetItem(nextIndex, 1)[6] -
                g_Global.m_ResManager.GetItem(itemindex, 1)[6];

        //显示当前等级
        ToolsManager.DrawNumber(g, m_RedNumImg, curClass, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 0), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 0),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 20);
        //显示最大等级
        ToolsManager.DrawNumber(g, m_RedNumImg, maxClass, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 1), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 1),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //生命值增加
        g.drawImage(HpPlus < 0 ? m_MinusImg : m_PlusImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 2), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 2),
                20);
        ToolsManager.DrawNumber(g, HpPlus < 0 ? m_GrueenNumImg : m_RedNumImg, HpPlus < 0 ? -HpPlus : HpPlus, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 2), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 2),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //法力值增加
        g.drawImage(MpPlus < 0 ? m_MinusImg : m_PlusImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 3), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 3),
                20);
        ToolsManager.DrawNumber(g, MpPlus < 0 ? m_GrueenNumImg : m_RedNumImg, MpPlus < 0 ? -MpPlus : MpPlus, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 3), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 3),
                +m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //攻击值增加
        g.drawImage(ActPlus < 0 ? m_MinusImg : m_PlusImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 4), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 4),
                20);
        ToolsManager.DrawNumber(g, ActPlus < 0 ? m_GrueenNumImg : m_RedNumImg, ActPlus < 0 ? -ActPlus : ActPlus, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 4), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 4),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //防御值增加
        g.drawImage(DefPlus < 0 ? m_MinusImg : m_PlusImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 5), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 5),
                20);
        ToolsManager.DrawNumber(g, DefPlus < 0 ? m_GrueenNumImg : m_RedNumImg, DefPlus < 0 ? -DefPlus : DefPlus, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 5), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 5),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //暴击值增加
        g.drawImage(CritPlus < 0 ? m_MinusImg : m_PlusImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 6), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 6),
                20);
        ToolsManager.DrawNumber(g, CritPlus < 0 ? m_GrueenNumImg : m_RedNumImg, CritPlus < 0 ? -CritPlus : CritPlus, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 6), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 6),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //命中值增加
        g.drawImage(HitPlus < 0 ? m_MinusImg : m_PlusImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 7), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 7),
                20);
        ToolsManager.DrawNumber(g, HitPlus < 0 ? m_GrueenNumImg : m_RedNumImg, HitPlus < 0 ? -HitPlus : HitPlus, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 7), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 7),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //闪避值增加
        g.drawImage(HedgePlus < 0 ? m_MinusImg : m_PlusImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 8), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 8),
                20);
        ToolsManager.DrawNumber(g, HedgePlus < 0 ? m_GrueenNumImg : m_RedNumImg, HedgePlus < 0 ? -HedgePlus : HedgePlus, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 8), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 8),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //下一等级所需的金钱
        ToolsManager.DrawNumber(g, m_RedNumImg, g_Global.m_ResManager.GetItem(itemindex, 1)[14] * (m_SelectAction == 1 ? 1 : 5), m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 9), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 9),
                m_RedNumImg.getWidth() / 10, m_RedNumImg.getHeight(), 18);

        //begin 画选择按钮
        final int FONTW = 19;
        int pw = FONTW * 5;
        int ph = FONTW + 4;
        // Buttons at reference points 10 and 11; their labels below are panel rows 6 and 7.
        for (int idx = 0; idx < 2; idx++) {
            if (idx == m_SelectAction) {
                g.setColor(1918809);
            } else {
                g.setColor(924190);
            }
            g.fillRoundRect(m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), idx + 10) - pw / 2, m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), idx + 10) - ph / 2,
                    pw, ph, 10, 10);
            g.setColor(16777215);
            g.drawRoundRect(m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), idx + 10) - pw / 2, m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), idx + 10) - ph / 2,
                    pw, ph, 10, 10);
        }
        g.setClip(m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 10) - pw / 2, m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 10) - ph / 2 + 2, pw, FONTW);
        g.drawImage(m_PanelImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 10), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 10) - FONTW * 6 - FONTW / 2, 17);
        //END

        //begin 画选择按钮
        g.setClip(m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 11) - pw / 2, m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 11) - ph / 2 + 2, pw, FONTW);
        g.drawImage(m_PanelImg, m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 11), m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 11) - FONTW * 7 - FONTW / 2, 17);
        //END
        m_MenuAni.SetAnimation(curUI);
    }

    /**
     * Centred board eleven text rows wide and five font lines high: a title row from m_PanelImg
     * (row 12 when buying, 4 when selling), the item name, and two lines for the count and the
     * total value*num, with arrows beside the count.
     */
    public void DrawBuySellBoard(Graphics g, String name, int value, int num, boolean isbuy) {
        final int FONTW = 19;
        final int FONTH = Define.FONTHEIGHT;
        int w = FONTW * 11;
        int h = FONTH * 5;
        int x = Define.SCREEN_WIDTH / 2 - w / 2;
        int y = Define.SCREEN_HEIGHT / 2 - h / 2;
        int bsW = m_BuySellImg.getWidth();
        // m_BuySellImg stacks two labels; the second line raises it by one half to show the lower
        // label.
        int bsH = m_BuySellImg.getHeight() >> 1;
        // m_ArrowImg holds two arrows side by side, each half the image width.
        int aW = m_ArrowImg.getWidth() >> 1;
        int aH = m_ArrowImg.getHeight();
        ToolsManager.drawBorder(g, x, y, w, h, ToolsManager.m_BoardImg, ToolsManager.PANELBORDERINFO, 924190);

        g.setClip((Define.SCREEN_WIDTH - m_PanelImg.getWidth()) >> 1, y + 5, m_PanelImg.getWidth(), FONTW);
        g.drawImage(m_PanelImg, (Define.SCREEN_WIDTH - m_PanelImg.getWidth()) >> 1, y + 5 - (isbuy ? 12 : 4) * FONTW, 18);

        g.setClip(x + 4, (y + 10 + FONTH * 2) + 2, bsW, bsH);
        g.drawImage(m_BuySellImg, x + 4, (y + 10 + FONTH * 2) + 2, 18);
        g.setClip(x + 4, (y + 10 + FONTH * 3) + 2, bsW, bsH);
        g.drawImage(m_BuySellImg, x + 4, (y + 10 + FONTH * 3) + 2 - bsH, 18);


        g.setClip(x + 10 + bsW, y + 12 + FONTH * 2, aW, aH);
        g.drawImage(m_ArrowImg, x + 10 + bsW, y + 12 + FONTH * 2, 18);
        // the clip is shifted by one frame width so the second half of the arrow strip shows
        g.setClip(x + 10 + 5 * FONTW + aW, y + 12 + FONTH * 2, aW, aH);
        g.drawImage(m_ArrowImg, x + 10 + 5 * FONTW, y + 12 + FONTH * 2, 18);

        ToolsManager.DrawNumber(g, m_MoneyImg, num, x + 10 + 4 * FONTW, y + 12 + FONTH * 2, m_MoneyImg.getWidth() / 10, m_MoneyImg.getHeight(), 18);
        ToolsManager.DrawNumber(g, m_MoneyImg, value * num, x + 10 + 4 * FONTW, y + 12 + FONTH * 3, m_MoneyImg.getWidth() / 10, m_MoneyImg.getHeight(), 18);
        g.setColor(16777215);
        g.drawString(name, Define.SCREEN_WIDTH >> 1, y + 10 + FONTW, 17);
    }

    /**
     * Centred board of option rows, each entry of menu being a row number in m_PanelImg. With
     * title -1 there is no title; otherwise the title row and value in money digits come first.
     * Three options without a title give height 3*19+20 plus 2*5 for the gaps, 87.
     */
    public void DrawSelectBoard(Graphics g, int value, int title, int[] menu, int selectindex) {
        final int FONTW = 19;
        boolean titleisnull = (title == -1);

        int w = FONTW * 10;
        int h = title == -1 ? menu.length * FONTW + 20 : (menu.length + 1) * FONTW + 20;
        // Both branches add to h in place and store the result: 5 per gap between options, and 5
        // more with a title.
        h = titleisnull ? (h += (menu.length - 1) * 5) : (h += (menu.length - 1) * 5 + 5);
        int x = Define.SCREEN_WIDTH / 2 - w / 2;
        int y = Define.SCREEN_HEIGHT / 2 - h / 2;
        ToolsManager.drawBorder(g, x, y, w, h, ToolsManager.m_BoardImg, ToolsManager.PANELBORDERINFO, 924190);

        g.setColor(16777215);
        if (title != -1) {
            g.setClip(x + 5, y + 5, m_PanelImg.getWidth(), FONTW);
            g.drawImage(m_PanelImg, x + 5, y + 5 - title * FONTW, 18);
            g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
            ToolsManager.DrawNumber(g, m_MoneyImg, value, x + 10 + 4 * FONTW, y + 7, m_MoneyImg.getWidth() / 10, m_MoneyImg.getHeight(), 18);
        }
        for (int idx = 0; idx < menu.length; idx++) {
            if (idx == selectindex) {
                g.setColor(1918809);
            } else {
                g.setColor(924190);
            }
            g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
            if (titleisnull) {
                g.fillRoundRect(x + 10, y + 4 + idx * FONTW + idx * 5 + 5, w - 20, FONTW + 2, 10, 10);
                g.setColor(16777215);
                g.drawRoundRect(x + 10, y + 4 + idx * FONTW + idx * 5 + 5, w - 20, FONTW + 2, 10, 10);
                g.setClip(x + 10, y + 5 + idx * FONTW + idx * 5 + 5, w - 20, FONTW);
                // Options step 24 pixels, a 19-pixel row plus the 5 gap; the clip shows one panel
                // row and the image is raised by menu[idx] rows.
                g.drawImage(m_PanelImg, Define.SCREEN_WIDTH / 2, y + 5 + idx * FONTW + idx * 5 + 5 - menu[idx] * FONTW, 17);
            } else {
                g.fillRoundRect(x + 10, y + 4 + (idx + 1) * FONTW + idx * 5 + 5, w - 20, FONTW + 2, 10, 10);
                g.setColor(16777215);
                g.drawRoundRect(x + 10, y + 4 + (idx + 1) * FONTW + idx * 5 + 5, w - 20, FONTW + 2, 10, 10);
                g.setClip(x + 10, y + 5 + (idx + 1) * FONTW + idx * 5 + 5, w - 20, FONTW);
                g.drawImage(m_PanelImg, Define.SCREEN_WIDTH / 2, y + 5 + (idx + 1) * FONTW + idx * 5 + 5 - menu[idx] * FONTW, 17);
            }

        }
    }

	// Collects the visible sprites and front-layer animations for one layer, sorts them by their
	// bottom edge, and paints them in that order.
	public void DrawSprite( Graphics g, int layer )
	{
		Sprite s = null;
		// Scratch list shared by all layers, cleared on each call.
		m_Sort.removeAllElements();
		for( int i = 0; i < m_SprVec.size(); i++ )
		{
			s = (Sprite)m_SprVec.elementAt( i );
			if (m_IngoreMonster != null)
			{
				boolean isIngore = false;
				for( int j = 0; j < m_IngoreMonster.length; j++ )
				{
					if( m_IngoreMonster[j] == s.m_Index )
					{
						isIngore = true;
						break;
					}
				}
				if( isIngore )
					continue;
			}

			// Only visible, live sprites on this layer whose box overlaps the screen are kept;
			// layer-5 sprites are drawn at once, the rest queued for sorting.
			if( s.isVisiable && s.isAllVisiable &&!s.isDead && s.m_AtLayer == layer )
			{
				int sx = s.GetSpriteLeftPos() - g_Global.m_MapManager.GetViewX();
				int sy = s.GetSpriteTopPos( false ) - g_Global.m_MapManager.GetViewY();
				int sw = s.GetSpriteWidth();
				int sh = s.GetSpriteHeight( false );
				if( ToolsManager.InsertRect( sx, sy, sw, sh, 0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT ))
				
				{
					//	放在透明层上的NPC可做为单层NPC处理
					if( layer == 5 )
						s.DrawSprite( g, g_Global.m_MapManager.GetViewX(), g_Global.m_MapManager.GetViewY() );
					else
						m_Sort.addElement( s );
				}
			}
		}
		
		// Front-layer map animations on screen join the sort on layer 0 only, as Integer indices.
		if( layer == 0 )
		{
			for( int i = 0; i < g_Global.m_MapManager.GetAniFrontVec().size(); i++ )
			{
				int sx = g_Global.m_MapManager.GetAniFrontX( i ) - g_Global.m_MapManager.GetViewX();
				int sy = g_Global.m_MapManager.GetAniFrontY( i ) - g_Global.m_MapManager.GetViewY();
				int sw = g_Global.m_MapManager.GetAniFrontWidth( i );
				int sh = g_Global.m_MapManager.GetAniFrontHeight( i );
				if( ToolsManager.InsertRect( sx, sy, sw, sh, 0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT )) 
					m_Sort.addElement( new Integer( i ));
			}	
		}
		
		if( m_Sort.size() == 0 )
			return;
			
		// Sorts an index array rather than the list: a bubble sort on bottom edge (top plus
		// height), so the lowest bottom edge on screen is drawn last and covers what is behind it.
		// Equal edges keep list order.
		int[] SortIndex = new int[m_Sort.size()];
		for( int i = 0; i < SortIndex.length; i++ )
		{
			SortIndex[i] = i;
		}
		
		for( int i = 0; i < m_Sort.size(); i++ )
		{
			for( int j = 0; j < m_Sort.size() - i - 1; j++ )
			{
				Sprite s1 = null;
				Sprite s2 = null;
				int a1 = -1;
				int a2 = -1;
				if( m_Sort.elementAt( SortIndex[j] ) instanceof Sprite )
					s1 = (Sprite)m_Sort.elementAt( SortIndex[j] );
				else
					a1 = ((Integer)m_Sort.elementAt( SortIndex[j] )).intValue();
					
				if( m_Sort.elementAt( SortIndex[j+1] ) instanceof Sprite )
					s2 = (Sprite)m_Sort.elementAt( SortIndex[j+1] );
				else
					a2 = ((Integer)m_Sort.elementAt( SortIndex[j+1] )).intValue();
					
				if( s1 != null && s2 != null )
				{
					if(( s1.GetSpriteTopPos( false ) + s1.GetSpriteHeight( false )) > (s2.GetSpriteTopPos( false ) + s2.GetSpriteHeight( false )))
					{
						int exchange = SortIndex[j];
						SortIndex[j] = SortIndex[j+1];
						SortIndex[j+1] = exchange;	
					}
				}
				else if( s1 == null && s2 == null )
				{
					if( g_Global.m_MapManager.GetAniFrontY( a1 ) + g_Global.m_MapManager.GetAniFrontHeight( a1 ) > 
						g_Global.m_MapManager.GetAniFrontY( a2 ) + g_Global.m_MapManager.GetAniFrontHeight( a2 ) )
					{
						int exchange = SortIndex[j];
						SortIndex[j] = SortIndex[j+1];
						SortIndex[j+1] = exchange;	
					}
				}
				else if( s1 != null && s2 == null )
				{
					if( s1.GetSpriteTopPos( false ) + s1.GetSpriteHeight( false ) > 
						g_Global.m_MapManager.GetAniFrontY( a2 ) + g_Global.m_MapManager.GetAniFrontHeight( a2 ) )
					{
						int exchange = SortIndex[j];
						SortIndex[j] = SortIndex[j+1];
						SortIndex[j+1] = exchange;	
					}
				}
				else if( s1 == null && s2 != null )
				{
					if( g_Global.m_MapManager.GetAniFrontY( a1 ) + g_Global.m_MapManager.GetAniFrontHeight( a1 ) >
						s2.GetSpriteTopPos( false ) + s2.GetSpriteHeight( false ))
					{
						int exchange = SortIndex[j];
						SortIndex[j] = SortIndex[j+1];
						SortIndex[j+1] = exchange;	
					}				
				}
			}
		}

		for(int i = 0; i < m_Sort.size(); i++ )
		{

			if( m_Sort.elementAt( SortIndex[i] ) instanceof Sprite )
			{
				Sprite spr = (Sprite)m_Sort.elementAt( SortIndex[i] );
				spr.DrawSprite( g, g_Global.m_MapManager.GetViewX(), g_Global.m_MapManager.GetViewY());
				// Dizzy sprites get the shared dizziness animation at point 0 of their last frame
				// entry.
				if (spr.isDizziness)
				{
					 int framecount = spr.GetFrameCountInAniFile() - 1;
					 int[] xy = spr.GetFramePointData(framecount,0);

					m_AniDizziness.SetPostion( xy[0],xy[1]);
					 m_AniDizziness.DrawAnimation( g, g_Global.m_MapManager.GetViewX(), g_Global.m_MapManager.GetViewY());
					
				}
			}
			else
				g_Global.m_MapManager.DrawAniFrontMap( g, ((Integer)m_Sort.elementAt( SortIndex[i] )).intValue());
		}		
	}

	/**
	 * Queues a floating number at map coordinates; Times starts at 0, the first TrackLine_1 step.
	 */
	public void AddStateNum(int num, int x, int y, byte type, byte beginframe)
	{
		StateNum.addElement(new StateNumStruct(num, x, y, type, (byte) 0,
				beginframe));
	}

	/**
	 * For ACHIEVEMENT_MONEY the total becomes current money; other types add count. A type's
	 * current tier is m_Astate[type][0] + m_Astate[type][2]; once its field-5 threshold is reached
	 * and field 7 names another tier, the old tier loses flag 2, the next gains flags 1 and 2, an
	 * equipped old tier is swapped for it, and a command with its name is queued. At most one tier
	 * advances per call.
	 */
	public void CheckAchievement(int achievementType, int count)
	{
		Sprite actor = (Sprite) m_SprVec.elementAt(0);
		if (achievementType == Define.ACHIEVEMENT_MONEY)
			m_ActorAchievementCount[achievementType] = actor.GetPropertyValue(
					Define.PROPERTY_MONEY, false);
		else
			m_ActorAchievementCount[achievementType] += count;

		int temp = ResManager.m_Astate[achievementType][0]
				+ ResManager.m_Astate[achievementType][2];
		if ((Integer)g_Global.m_ResManager.GetAchievementData(temp,5) <= m_ActorAchievementCount[achievementType])
		{
			int next = (Integer)g_Global.m_ResManager.GetAchievementData(temp,7);

			// A tier whose next is itself is the last and is never announced again.
			if (next != temp)
			{
				g_Global.m_ResManager.SetAchievementState(temp,2, false);
				g_Global.m_ResManager.SetAchievementState(next,1, true);
				g_Global.m_ResManager.SetAchievementState(next,2, true);

				if (actor.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX] == temp)
					actor.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX] = next;

				String name = (String)g_Global.m_ResManager.GetAchievementData(next,1);

				g_Global.m_ScriptManager.AddCommand(new String[][]
				{
				{ "`20", "成就" + name + "\\n达成！" } },true);
			}
		}
	}

	/**
	 * For each type-2 quest in state 2, SetQuestRequire is tried for kind 1 with sprIndex and then
	 * kind 2 with ItemIndex; the || tries the item only when the kill check returns false. A true
	 * result moves the quest to state 3 and queues a command. Kills pass ItemIndex -1.
	 */
	public void CheckQuest(Sprite actor,int sprIndex, int ItemIndex, int count)
	{
		for (int i = 0; i < g_Global.m_ResManager.GetQuestSize(2); i++)
		{
			if (g_Global.m_ResManager.GetQuestState(i, 2) == 2)
			{
				if (g_Global.m_ResManager.SetQuestRequire(2,i, 1, sprIndex,count)
						|| g_Global.m_ResManager.SetQuestRequire(2,i,2,ItemIndex, count))
				{
					String name = (String)g_Global.m_ResManager.GetQuestData(2,i,1);
					g_Global.m_ResManager.SetQuestState(i,3,2,true);
					g_Global.m_ScriptManager.AddCommand(new String[][]
					{	{ "`20", name + "\\n目标达成 快去交任务吧" }},false);
				}
			}
		}
	}

	/**
	 * Rebuilds m_ShowItem from the bag in bag order, keeping only items whose type field 10 equals
	 * the current tab 0 to 4; any other tab value leaves it empty.
	 */
	public void SoftShowBag(Sprite actor)
	{
		m_ShowItem.removeAllElements();

		if (m_ItemTypeIndex == 0)
		{
			for (int i = 0; i < actor.GoodsBag.size(); i++)
			{
				if (g_Global.m_ResManager.GetItem((Integer) actor.GoodsBag
						.elementAt(i), 1)[10] == 0)
					m_ShowItem.addElement(actor.GoodsBag.elementAt(i));
			}
		} else if (m_ItemTypeIndex == 1)
		{
			for (int i = 0; i < actor.GoodsBag.size(); i++)
			{
				if (g_Global.m_ResManager.GetItem((Integer) actor.GoodsBag
						.elementAt(i), 1)[10] == 1)
					m_ShowItem.addElement(actor.GoodsBag.elementAt(i));
			}
		} else if (m_ItemTypeIndex == 2)
		{
			for (int i = 0; i < actor.GoodsBag.size(); i++)
			{
				if (g_Global.m_ResManager.GetItem((Integer) actor.GoodsBag
						.elementAt(i), 1)[10] == 2)
					m_ShowItem.addElement(actor.GoodsBag.elementAt(i));
			}
		} else if (m_ItemTypeIndex == 3)
		{
			for (int i = 0; i < actor.GoodsBag.size(); i++)
			{
				if (g_Global.m_ResManager.GetItem((Integer) actor.GoodsBag
						.elementAt(i), 1)[10] == 3)
					m_ShowItem.addElement(actor.GoodsBag.elementAt(i));
			}
		} else if (m_ItemTypeIndex == 4)
		{
			for (int i = 0; i < actor.GoodsBag.size(); i++)
			{
				if (g_Global.m_ResManager.GetItem((Integer) actor.GoodsBag
						.elementAt(i), 1)[10] == 4)
					m_ShowItem.addElement(actor.GoodsBag.elementAt(i));
			}
		}
	}

	private void drawStateNum(Graphics g)
	{
		// After its delay a number is drawn once per paint and then moved by the next TrackLine_1
		// offset; after the eleventh step it is removed. The offsets add up to (2, -13).
		for (int i = 0; i < StateNum.size(); i++)
		{
			StateNumStruct tmp = (StateNumStruct) StateNum.elementAt(i);
			if (++(tmp.SkipedFrame) >= tmp.BeginFrame)
			{
				// DrawNumber takes the digit size from image 0 of the set.
				ToolsManager.DrawNumber(g, Number[tmp.Type], tmp.Num, 
						tmp.DrawX
								- g_Global.m_MapManager.GetViewX(),
						tmp.DrawY
								- g_Global.m_MapManager.GetViewY(),
						Number[tmp.Type][0].getWidth(),
						Number[tmp.Type][0].getHeight(),
						18);

				tmp.DrawX += TrackLine_1[tmp.Times][0];
				tmp.DrawY += TrackLine_1[tmp.Times][1];
				tmp.Times++;
				if (tmp.Times >= TrackLine_1.length)
				{
					StateNum.removeElementAt(i);
					i--;
				}
			}
		}
	}

	/**
	 * HUD: the status panel with level and HP, MP and exp bars after the left soft-key area, then,
	 * while touch controls are shown, the attack art, skill cooldown covers, soft-key labels,
	 * direction pad, and the three extra buttons with actor.zeroMagicnum on the zero button.
	 */
	public void DrawGameUI(Graphics g)
	{
		Sprite actor = (Sprite) m_SprVec.elementAt(0);
		int lv = actor.GetPropertyValue(Define.PROPERTY_LEVEL, false);
		int sx = SysManager.img_select_w;
		int sy = 0;

		if (UI_Scene.setShowTouch)
		{
			g.setClip(sx, sy, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			g.drawImage(m_UIImage[0], sx, sy, 18);

			ToolsManager.DrawNumber(g, m_UIImage[11], lv, sx + 62, sy + 8,
					m_UIImage[11].getWidth() / 10, m_UIImage[11].getHeight(),
					17);

			int curHP = actor.GetPropertyValue(Define.PROPERTY_HP, true);
			int MaxHP = actor.GetPropertyValue(Define.PROPERTY_HP, false);

			// Same whole-percentage bar math as the property screen: HP 45 of 120 gives 37 percent
			// of the bar image width.
			int HpBar = (curHP * 100 / MaxHP) * m_UIImage[3].getWidth() / 100;
			g.setClip(sx + 80, sy + 15, HpBar, m_UIImage[3].getHeight());
			g.drawImage(m_UIImage[3], sx + 80, sy + 14, 18);

			int curMP = actor.GetPropertyValue(Define.PROPERTY_MP, true);
			int MaxMP = actor.GetPropertyValue(Define.PROPERTY_MP, false);

			int m_MpBar = (curMP * 100 / MaxMP) * m_UIImage[4].getWidth() / 100;
			g.setClip(sx + 80, sy + 24, m_MpBar, m_UIImage[4].getHeight());
			g.drawImage(m_UIImage[4], sx + 80, sy + 22, 18);

			int curEXP = actor.GetPropertyValue(Define.PROPERTY_EXP, false);
			// At or above Define.MAXLEVEL the exp target is Exp[lv-1].
			int MaxEXP = Define.Exp[lv < Define.MAXLEVEL ? lv: lv - 1];
			int m_ExpBar = (curEXP * 100 / MaxEXP)* m_UIImage[5].getWidth() / 100;
			g.setClip(sx + 70, sy + 32, m_ExpBar, m_UIImage[5].getHeight());
			g.drawImage(m_UIImage[5], sx + 70, sy + 32, 18);

			int sh = Define.SCREEN_HEIGHT;
			if (UI_Scene.isShowTouch && UI_Scene.setShowTouch)
			{
				g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
				g.drawImage(m_Attkey, m_Attkey_x, m_Attkey_y, 18);

				ResManager.MagicData magic;

				// Cooldown overlay for each of the four skill hot keys
				if (actor.m_MagicHotKey[0] != -1
						&& actor.m_Skill[actor.m_MagicHotKey[0]] != 0)
				{
					magic = g_Global.m_ResManager.GetMagic(actor.m_Skill[actor.m_MagicHotKey[0]]);

					// Cover height is m_MagicCoolDown over the magic's m_magiccooldown times the
					// key height, in thousandths: 30 of 60 on a 40-pixel key gives 500, then
					// 500*40/1000 = 20 pixels.
					int md_y_pl = actor.m_MagicCoolDown[0] * 1000/ magic.m_magiccooldown* m_mAtt_h / 1000;
					g.setClip(m_Attkey_x + m_mAtt_x1, m_Attkey_y + m_mAtt_y1,m_mAtt_w, md_y_pl);
					g.drawImage(m_Attshut, m_Attkey_x + m_mAtt_x1, m_Attkey_y + m_mAtt_y1, 18);
				} else
					g.drawImage(m_Attshut, m_Attkey_x + m_mAtt_x1, m_Attkey_y + m_mAtt_y1, 18);

				if (actor.m_MagicHotKey[1] != -1
						&& actor.m_Skill[actor.m_MagicHotKey[1]] != 0)
				{
					magic = g_Global.m_ResManager.GetMagic(actor.m_Skill[actor.m_MagicHotKey[1]]);

					int md_y_pl = actor.m_MagicCoolDown[1] * 1000/ magic.m_magiccooldown* m_mAtt_h / 1000;
					g.setClip(m_Attkey_x + m_mAtt_x2, m_Attkey_y + m_mAtt_y2,m_mAtt_w, md_y_pl);
					g.drawImage(m_Attshut, m_Attkey_x + m_mAtt_x2, m_Attkey_y + m_mAtt_y2, 18);
				} else
				{
					g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
					g.drawImage(m_Attshut, m_Attkey_x + m_mAtt_x2, m_Attkey_y + m_mAtt_y2, 18);
				}

				if (actor.m_MagicHotKey[2] != -1
						&& actor.m_Skill[actor.m_MagicHotKey[2]] != 0)
				{
					magic = g_Global.m_ResManager.GetMagic(actor.m_Skill[actor.m_MagicHotKey[2]]);

					int md_y_pl = actor.m_MagicCoolDown[2] * 1000/ magic.m_magiccooldown* m_mAtt_h / 1000;
					g.setClip(m_Attkey_x + m_mAtt_x3, m_Attkey_y + m_mAtt_y3,m_mAtt_w, md_y_pl);
					g.drawImage(m_Attshut, m_Attkey_x + m_mAtt_x3, m_Attkey_y + m_mAtt_y3, 18);
				} else
				{
					g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
					g.drawImage(m_Attshut, m_Attkey_x + m_mAtt_x3, m_Attkey_y + m_mAtt_y3, 18);
				}

				if (actor.m_MagicHotKey[3] != -1
						&& actor.m_Skill[actor.m_MagicHotKey[3]] != 0)
				{
					magic = g_Global.m_ResManager.GetMagic(actor.m_Skill[actor.m_MagicHotKey[3]]);

					int md_y_pl = actor.m_MagicCoolDown[3] * 1000/ magic.m_magiccooldown* m_mAtt_h / 1000;
					g.setClip(m_Attkey_x + m_mAtt_x4, m_Attkey_y + m_mAtt_y4,m_mAtt_w, md_y_pl);
					g.drawImage(m_Attshut, m_Attkey_x + m_mAtt_x4, m_Attkey_y + m_mAtt_y4, 18);
				} else
				{
					g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
					g.drawImage(m_Attshut, m_Attkey_x + m_mAtt_x4, m_Attkey_y + m_mAtt_y4, 18);
				}

				// Soft-key labels: system and menu in play; in the menu OK and cancel, or yes and
				// no on screen 7.
				SysManager.Drawselec(g, ((m_CurrentLogicState == GS_MENULOGIC) ? ((m_CurrentMenuState == 7) ? (SysManager.IMG_SE_YES)
								: (SysManager.IMG_SE_OK))
						: (SysManager.IMG_SE_SYS)), 0, 0);
				SysManager.Drawselec(
						g,
						((m_CurrentLogicState == GS_MENULOGIC) ? ((m_CurrentMenuState == 7) ? (SysManager.IMG_SE_NO)
										: (SysManager.IMG_SE_CANCEL))
								: (SysManager.IMG_SE_MENU)),
						Define.SCREEN_WIDTH - SysManager.img_select_w, 0);

				// Direction pad: each block shows its pressed frame while the key is held
				g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
				g.drawImage(m_WayBack, m_Way_x, m_Way_y, 18);
				g.setClip(m_WayBlock_x1, m_WayBlock_y1, m_WayBlock1_w,
						m_WayBlock1_h);
				// Each block strip has four frames: up and left show frame 2 while held and 0
				// otherwise, down and right frame 3 or 1; the image shifts left by frame times
				// width inside the block's clip.
				g.drawImage(m_WayBlock1, m_WayBlock_x1
						- m_WayBlock1_w
						* (g_Global.m_InputManager
								.isKeyHolding(InputManager.K_UP) ? 2 : 0), m_WayBlock_y1,
						18);
				g.setClip(m_WayBlock_x2, m_WayBlock_y2, m_WayBlock1_w,
						m_WayBlock1_h);
				g.drawImage(m_WayBlock1, m_WayBlock_x2
						- m_WayBlock1_w
						* (g_Global.m_InputManager.isKeyHolding(InputManager.K_DOWN) ? 3
								: 1), m_WayBlock_y2, 18);
				g.setClip(m_WayBlock_x3, m_WayBlock_y3, m_WayBlock2_w,
						m_WayBlock2_h);
				g.drawImage(m_WayBlock2, m_WayBlock_x3
						- m_WayBlock2_w
						* (g_Global.m_InputManager
								.isKeyHolding(InputManager.K_LEFT) ? 2 : 0),
						m_WayBlock_y3, 18);
				g.setClip(m_WayBlock_x4, m_WayBlock_y4, m_WayBlock2_w,
						m_WayBlock2_h);
				g.drawImage(m_WayBlock2, m_WayBlock_x4
						- m_WayBlock2_w
						* (g_Global.m_InputManager.isKeyHolding(InputManager.K_RIGHT) ? 3
								: 1), m_WayBlock_y4, 18);

				g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
				g.drawImage(m_Clew, m_Clew_x, m_Clew_y, 18);
				g.drawImage(m_Shunt, m_Shunt_x, m_Shunt_y, 18);
				g.drawImage(m_Space, m_Space_x, m_Space_y, 18);
				ToolsManager.DrawNumber(g, m_UIImage[11], actor.zeroMagicnum,
						m_Shunt_x + 8, m_Shunt_y + 4,
						m_UIImage[11].getWidth() / 10,
						m_MoneyImg.getHeight(), 17);
			}
		}
	}

	/**
	 * Writes in order: public script events, resource data, scene number, player index and name,
	 * player data, trigger-rectangle list, achievement totals as shorts, the three shop lists
	 * (byte length or -1, then shorts), media state and two Script flags, into record index of the
	 * "record" store. Load reads the same order. Any error is printed and gives false.
	 */
	public boolean Save(int index)
	{
		Sprite actor = (Sprite) m_SprVec.elementAt(0);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("record", true);

			g_Global.m_ScriptManager.SavePublicEvent(dout);
			g_Global.m_ResManager.SaveRes(dout);
			dout.writeInt(m_SceneData[0]);
			dout.writeInt(actor.m_Index);
			dout.writeUTF(actor.m_Name);
			actor.Save(dout);

			// A null list is written as length 0.
			if (m_CanAccessTirgetRect == null)
				dout.writeInt(0);
			else
			{
				dout.writeInt(m_CanAccessTirgetRect.length);
				for (int i = 0; i < m_CanAccessTirgetRect.length; i++)
					dout.writeShort(m_CanAccessTirgetRect[i]);
			}
			
			for (int i = 0; i < m_ActorAchievementCount.length; i++)
				dout.writeShort(m_ActorAchievementCount[i]);		

			for (int i = 0; i < m_Shop.length; i++)
			{
				if (m_Shop[i] != null)
				{
					dout.writeByte(m_Shop[i].length);
					for (int j = 0; j < m_Shop[i].length; j++)
					{
						dout.writeShort(m_Shop[i][j]);
					}
				} else
					dout.writeByte(-1);
			}
			g_Global.m_MediaManager.Save(dout);
			dout.writeBoolean(Script.m_activesms);
			dout.writeBoolean(Script.isCanTrigerRect);
			byte[] array = bout.toByteArray();
			rs.setRecord(index, array, 0, array.length);
			dout.close();
			rs.closeRecordStore();
		} catch (Exception e)
		{
			// A failure is printed, the store closed if it was opened, and false returned.
			e.printStackTrace();
			try { if (rs != null) rs.closeRecordStore(); } catch (Exception e2) { }
			return false;
		}
		// The slot's date is written only once its record is.
		SaveRmsDateInfo(index);
		return true;
	}

	public boolean Load(int index)
	{
		m_OpenScene = false;
		m_FlashScreen = false;
		isShowTouch = true;
		setShowTouch = true;
		isTriggerRect = false;
		ScriptManager.m_Mem[0] = 0;
		RecordStore rs = null;
		try
		{

			for (int i = 0; i < m_SprVec.size(); i++)
			{
				Sprite spr = (Sprite) m_SprVec.elementAt(i);
				spr.Release();
			}
			m_SprVec.removeAllElements();
			m_Sort.removeAllElements();
			StateNum.removeAllElements();
			m_CollideVec.removeAllElements();
			m_BulletVec.removeAllElements();
			m_MagicVec.removeAllElements();
			m_PlayerVec.removeAllElements();
			m_GetItemVec.removeAllElements();
			m_CurrentLogicState = GS_GAMELOGIC;
			m_CurrentMenuState = 0;
			g_Global.m_ScriptManager.Release();
			g_Global.m_ScriptManager.ReleaseScenePrivateEvent();

			m_OpenScene = false;

			// Returns false when record index is null or holds 4 bytes or fewer, or when reading
			// ends in a caught exception.
			rs = RecordStore.openRecordStore("record", false);
			byte data[] = rs.getRecord(index);

			if (data == null)
			{
				rs.closeRecordStore();
				return false;
			}
			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			if (bin.available() <= 4)
			{
				rs.closeRecordStore();
				return false;
			}
			DataInputStream din = new DataInputStream(bin);

			g_Global.m_ScriptManager.LoadPublicEvent(din);
			g_Global.m_ResManager.LoadRes(din);

			m_SceneData[0] = din.readInt();

			String name = "/scene/" + m_SceneData[0] + ".sce";

			m_File = m_tools.new CMyFile();
			if (!m_File.OpenFile(name))
			{
				throw new Exception("\u52a0\u8f7d\u573a\u666f\u9519\u8bef," + m_SceneData[0] + "\u53f7\u573a\u666f\u6253\u5f00\u5931\u8d25\u3002");
			}
			short index_img = m_File.readShort();
			short index_map = m_File.readShort();
			m_File.readShortArray();
			m_CanSave = m_File.readByte();
			m_File.readByte();
			String[][] Beforecommand = m_File.readCommandArray();

			byte count = m_File.readByte();

			for (int i = 0; i < count; i++)
			{
				byte spriteIndex = m_File.readByte();
				int x = m_File.readShort();
				int y = m_File.readShort();
				String[][] command = m_File.readCommandArray();
				String sprname = m_File.readUTF();
				short aniTurn = m_File.readByte();
				short sprSpeed = m_File.readByte();
				short ppyIndex = m_File.readShort();
				String ctrlType = m_File.readUTF();
				String[][] serial = m_File.readCommandArray();
				byte isUni = m_File.readByte();
				int flashtimes = m_File.readInt();
				int AniIndex = m_File.readShort();
				Sprite sprite = new Sprite(g_Global, spriteIndex, sprname, x, y, aniTurn, sprSpeed, ppyIndex, ctrlType, m_SpriteContorl, command, serial, isUni == 1, flashtimes, AniIndex);
				int qstate = g_Global.m_ResManager.FindQueststate(m_SceneData[0], spriteIndex);
				sprite.uface = QuestFace[qstate];
				if (QuestFace[qstate] != -1)
				{
					sprite.uface_frame = 0;
					sprite.uface_frameMax = m_FaceAni.getAniFrameQueue(QuestFace[qstate]);
					sprite.uface_replay = true;
					sprite.uface_start = true;
				}
				m_SprVec.addElement(sprite);
			}

			count = m_File.readByte();

			for (int i = 0; i < count; i++)
			{
				Collide rect = new Collide();
				rect.m_Index = m_File.readByte();
				rect.m_Type = m_File.readByte();
				rect.m_Left = m_File.readShort();
				rect.m_Top = m_File.readShort();
				rect.m_Right = (short) (rect.m_Left + m_File.readShort());
				rect.m_Bottom = (short) (rect.m_Top + m_File.readShort());
				rect.m_Command = m_File.readCommandArray();
				m_CollideVec.addElement(rect);
			}

			count = m_File.readByte();

			for (int i = 0; i < count; i++)
			{
				byte tindex = m_File.readByte();
				byte retrigger = m_File.readByte();
				byte istrigger = m_File.readByte();
				String[][] cmd = m_File.readCommandArray();
				g_Global.m_ScriptManager.AddScenePrivateEvent(tindex, istrigger, retrigger, cmd);
			}

			m_File.CloseFile();

			String image = "/map/" + index_img + ".png";
			String mapdata = "/map/" + index_map + ".map";

			g_Global.m_MapManager.InitMap(image, mapdata);

			if (Beforecommand != null)
			{
				g_Global.m_ScriptManager.AddCommand(Beforecommand, false);
				for (int i = 0; i < Beforecommand.length; i++)
				{
					Beforecommand[i] = null;
				}
			}

			// Load player info
			int actorIndex = din.readInt();
			String actorname = din.readUTF();

			Sprite sprite = new Sprite(g_Global, actorIndex, actorname, 0, 0, (short) 0, (short) 0, (short) 0, "manual", m_SpriteContorl, null, null, true, -1, 0);
			sprite.Load(din);

			if (sprite.m_ChangeWeaponIndex != -1)
				sprite.SetSubAni("-1", "" + sprite.m_ChangeWeaponIndex);

			m_PlayerVec.addElement(sprite);
			if (m_PlayerVec.size() > 0)
			{
				m_SprVec.insertElementAt(m_PlayerVec.elementAt(0), 0);
				SpriteControl.SetLockSprite((Sprite) m_PlayerVec.elementAt(0));
			}

			int mapoffx = 0;
			int mapoffy = 0;
			if (sprite.GetSpriteX() > Define.SCREEN_WIDTH / 2)
			{
				mapoffx = sprite.GetSpriteX() - Define.SCREEN_WIDTH / 2;
				if (mapoffx > g_Global.m_MapManager.GetMapWidth() - Define.SCREEN_WIDTH)
					mapoffx = g_Global.m_MapManager.GetMapWidth() - Define.SCREEN_WIDTH;
			}
			if (sprite.GetSpriteY() > Define.SCREEN_HEIGHT / 2)
			{
				mapoffy = sprite.GetSpriteY() - Define.SCREEN_HEIGHT / 2;
				if (mapoffy > g_Global.m_MapManager.GetMapHeight() - Define.SCREEN_HEIGHT)
					mapoffy = g_Global.m_MapManager.GetMapHeight() - Define.SCREEN_HEIGHT;
			}
			g_Global.m_MapManager.SetViewXY(mapoffx, mapoffy);
			int count1 = din.readInt();
			if (count1 != 0)
			{
				m_CanAccessTirgetRect = new short[count1];
				for (int i = 0; i < count1; i++)
				{
					m_CanAccessTirgetRect[i] = din.readShort();
				}
			}
			for (int i = 0; i < m_ActorAchievementCount.length; i++)
			{
				m_ActorAchievementCount[i] = din.readShort();
			}
			for (int i = 0; i < m_Shop.length; i++)
			{
				int count2 = din.readByte();
				if (count2 > -1)
				{
					m_Shop[i] = new short[count2];
					for (int j = 0; j < m_Shop[i].length; j++)
					{
						m_Shop[i][j] = din.readShort();
					}
				}
				else
				{
					m_Shop[i] = null;
				}
			}
			g_Global.m_MediaManager.Load(din);
			Script.m_activesms = din.readBoolean();
			Script.isCanTrigerRect = din.readBoolean();
			din.close();
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try { if (rs != null) rs.closeRecordStore(); } catch (Exception e2) { }
			return false;
		}
		return true;
	}

	public void SaveRmsDateInfo(int index)
	{
		RecordStore rs = null;
		try
		{

			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			String min;
			if (minute >= 10)
			{
				min = "" + minute;
			}
			else
			{
				min = "0" + minute;
			}

			String tmp = year + "/" + month + "/" + day + "  " + hour + ":" + min;

			m_RmsDateInfo[index - 1] = tmp;

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);

			for (int i = 0; i < m_RmsDateInfo.length; i++)
			{
				dout.writeUTF(m_RmsDateInfo[i]);
			}

			byte[] array = bout.toByteArray();

			rs = RecordStore.openRecordStore("RmsDateInfo", true);

			if (rs.getNumRecords() < 1)
			{
				rs.addRecord(array, 0, array.length);
			}
			rs.setRecord(1, array, 0, array.length);

			rs.closeRecordStore();

			dout.close();
			bout.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try { if (rs != null) rs.closeRecordStore(); } catch (Exception e2) { }
		}
	}

	public boolean UpdateGetItem(GetItem item)
	{
		Sprite actor = (Sprite) m_SprVec.elementAt(0);
		if (actor.GetSpriteX() == item.DrawX && actor.GetSpriteY() == item.DrawY)
		{
			return true;
		}
		else
		{
			int m_x = 0;
			int i = 0;

			int sx = item.DrawX, sy = item.DrawY;
			int ex = actor.GetSpriteX(), ey = actor.GetSpriteY();

			int longX = Math.abs(sx - ex);
			int longY = Math.abs(sy - ey);

			int longDoublePoint = MathFPManager.toInt(MathFPManager.sqrt(MathFPManager.toFP(longX * longX + longY * longY)));

			int step = longDoublePoint / 6;
			if (step == 0)
				step = 1;
			int addX = longX / step;
			int addY = longY / step;
			if (sx > ex)
				m_x = -addX;
			else
				m_x = addX;
			if (sy > ey)
				i = -addY;
			else
				i = addY;

			item.DrawX += m_x;
			item.DrawY += i;

			return false;
		}
	}

	public void LoadRmsDateInfo()
	{

		try
		{

			RecordStore rs = RecordStore.openRecordStore("RmsDateInfo", true);
			if (rs.getNumRecords() != 0)
			{

				ByteArrayInputStream bin = new ByteArrayInputStream(rs.getRecord(1));
				DataInputStream din = new DataInputStream(bin);

				for (int i = 0; i < m_RmsDateInfo.length; i++)
				{
					m_RmsDateInfo[i] = din.readUTF();
				}

				din.close();
				bin.close();
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public int AttackCombo(int count)
	{
		if (m_ComboTimesCount++ > COMBOTIMES)
		{
			m_ComboCount = 0;
		}
		if (count != -1)
		{
			m_ComboCount += count;
			m_ComboTimesCount = 0;
		}
		if (m_ComboCount > 999)
			m_ComboCount = 999;
		return m_ComboCount;
	}

	public void LoadScene(String[] cmd)
	{
		m_SceneData[0] = Integer.parseInt(cmd[1]);
		m_SceneData[1] = Integer.parseInt(cmd[2]);
		m_SceneData[2] = Integer.parseInt(cmd[3]);
		m_SceneData[3] = Integer.parseInt(cmd[4]);
		g_Global.SetSceneTips(g_Global.m_ResManager.GetSceneTips(m_SceneData[0]));

		Script.m_SerialTable.clear();
		g_Global.m_UIManager.ChangeUI(Define.UI_SCENE);

		ScriptManager.m_AlphaStep = 0;
	}

	// Draws the four animated corners of the selection frame
	public void DrawFrame(Graphics g, int x, int y, int w, int h)
	{
		if (FrameOffsetstate)
		{
			if (++FrameOffset > 2)
				FrameOffsetstate = false;
		}
		else if (--FrameOffset < -2)
		{
			FrameOffsetstate = true;
		}
		int hw = w - 边框宽;
		int hh = h - 边框高;

		int dx = x - FrameOffset / 2;
		int dy = y - FrameOffset / 2;
		g.setClip(dx, dy, 边框宽, 边框高);
		g.drawImage(选中边框图, dx, dy, 18);

		dx = x + FrameOffset / 2;
		dy = y - FrameOffset / 2;
		g.setClip(dx + hw, dy, 边框宽, 边框高);
		g.drawImage(选中边框图, dx + hw - 边框宽, dy, 18);

		dx = x - FrameOffset / 2;
		dy = y + FrameOffset / 2;
		g.setClip(dx, dy + hh, 边框宽, 边框高);
		g.drawImage(选中边框图, dx, dy + hh - 边框高, 18);

		dx = x + FrameOffset / 2;
		dy = y + FrameOffset / 2;
		g.setClip(dx + hw, dy + hh, 边框宽, 边框高);
		g.drawImage(选中边框图, dx + hw - 边框宽, dy + hh - 边框高, 18);
	}

	public static String GetItemName(int index)
	{
		StringBuffer stb = new StringBuffer(g_Global.m_ResManager.GetItemName(index));
		for (int i = 0; i < stb.length(); i++)
		{
			if (stb.charAt(i) == '\\' && stb.charAt(i + 1) - 48 >= 0 && 9 >= stb.charAt(i + 1) - 48)
			{
				stb.delete(i, i + 2);
				i--;
			}
		}
		return stb.toString();
	}

	public void IsDead(Sprite actor)
	{
		if (actor.isDead == false && actor.GetPropertyValue(0, true) <= 0)
		{
			if (!Script.m_activesms)
			{
				actor.SetProperty(true, false, 0, actor.GetPropertyValue(0, false));
				actor.SetProperty(true, false, 1, actor.GetPropertyValue(1, false));
			}
			else
			{
				actor.isDead = true;
				m_result = 0;
				if (g_Global.cmdSendMsg(new String[]
				{
					"$30", "6", "0"
				}))
				{
					SysManager.timestate = Script.isstarttime;
					Script.isstarttime = false;
					g_Global.m_SystemCurState = 7;
				}
			}
		}
	}

	public void IsSend(int index)
	{
		this.sendindex = index;
		isSend = true;
		m_result = 0;
		g_Global.m_ScriptManager.AddCommand(new String[][]
		{
			new String[]
			{
				"`30", sendnum[sendindex], "0"
			}
		}, false);
	}
}
