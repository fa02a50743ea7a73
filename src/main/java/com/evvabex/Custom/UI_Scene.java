package com.evvabex.Custom;
import com.game.Engine.Image;
import com.evvabex.Extend.Define;
import com.evvabex.Extend.Framework;
import com.evvabex.Extend.Script;
import com.evvabex.arpgengine.AniManager;
import com.evvabex.arpgengine.HelpManager;
import com.evvabex.arpgengine.MapManager;
import com.evvabex.arpgengine.ToolsManager;
import java.util.Vector;

public class UI_Scene implements Framework {

	// 碰撞触发区
	public class Collide {
		public short m_Bottom;
		public String[][] m_Command;
		public byte m_Index;
		public short m_Left;
		public short m_Right;
		public short m_Top;
		public byte m_Type;

		/**
		 * Gives back the stored width, because m_Right was built as m_Left plus that width.
		 */
		public short getWidth() {
			return (short) (m_Right - m_Left);
		}

		public short getHeight() {
			return (short) (m_Bottom - m_Top);
		}
	}

	public static final int GS_GAMELOGIC = 0;
	public static final int GS_MENULOGIC = 1;
	public static final int GS_MAPLOGIC = 2;

	public static int dirctcode;
	public static boolean isMove;
	public static boolean isShowTouch;
	public static boolean setShowTouch;

	private static final byte[][] TrackLine_1 = new byte[][] { { 1, -2 },
			{ 1, -2 }, { 1, -2 }, { 1, -2 }, { 0, -2 }, { 0, -1 }, { 0, -1 },
			{ -1, -1 }, { -1, 0 }, { 0, 0 }, { 0, 0 } };

	public int m_ComboTimesCount = 0;
	/**
	 * The combo window in frames, which is three seconds' worth.
	 */
	public static final int COMBOTIMES = Define.FPS * 3;
	public static Vector m_PlayerVec = new Vector();
	public static Vector m_SprVec = new Vector();
	public Vector m_Sort = new Vector();
	public Vector StateNum = new Vector();

	/**
	 * Scene number, entry x, entry y and the player's animation. CreateRes uses these to open the
	 * scene file and place the player.
	 */
	public static int[] m_SceneData = new int[4];// 地图编号、x、y、动画

	public static int[] m_ActorAchievementCount = new int[9];
	public static int[] m_FlashColor = new int[3];
	public static long m_StartTimes = 0;
	public static long m_EndTimes = 0;

	public Vector m_CollideVec = new Vector();
	public Vector m_BulletVec = new Vector();
	public Vector m_MagicVec = new Vector();
	public Vector m_GetItemVec = new Vector();
	public Vector m_HitEffectVec = new Vector();
	private ToolsManager m_tools = new ToolsManager();
	private ToolsManager.CMyFile m_File = null;
	public byte m_CanSave = 0;
	public SpriteControl m_SpriteContorl = null;
	private Image[][] Number = null;
	public Image m_ShowImg = null;

	public static AniManager m_HitEffect;
	public static int m_HitEffect_MaxFrame;
	public Image m_KillImg = null;
	public Image m_ComboImg = null;
	public Image m_DropItemIcon = null;
	public short[] m_CanAccessTirgetRect = null;
	public int m_ComboCount = 0;

	public int m_RecordIndex = 0;
	public int m_CurScrollBarMoveTimes = 0;
	public boolean m_OpenScene = false;
	public boolean m_FlashScreen = false;
	public boolean m_ActorLvUp = true;
	public short[] m_IngoreMonster = null;
	public String[] m_RmsDateInfo = new String[] { "无存档", "无存档" };
	MapManager m_ScrollMap = null;
	MessageQueues m_MsgQueue = null;
	public AniManager m_AniDizziness = null;
	public AniManager m_LvUpEffect = null;
	public short[][] m_Shop = new short[3][];
	public Vector m_ShowItem = new Vector();
	public Image[] m_ItemIcon = null;

	private static byte JIANGE = 24;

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
	public static int SYSTEMCOUNT = 10;

	public static AniManager m_FaceAni = null;

	public static int m_Attkey_x = 323;
	public static int m_Attkey_y = 160;
	public static int m_Att_x = 60;
	public static int m_Att_y = 62;
	public static int m_Att_w = 100;
	public static boolean Isefeat = false;
	public static boolean isShowmap = true;

	private int m_InfoY = 0;
	public static int[] QuestFace = new int[] { -1, 6, 8, 7, -1 };

	public static int m_result = 0;
	public static boolean isSend = false;
	public static boolean isTriggerRect = false;
	public static int dirctid = -1;

	public AniManager m_MenuAni = null;
	public int m_CurrentLogicState = 0;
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

	public int m_AchievementIndex = 0;
	public int m_QuestIndex = 0;

	public int m_ItemUseIndex = 0;
	public int m_ItemShowIndex = 0;
	public int m_SelectAction = 0;

	private int m_UIReferencePosX = Define.SCREEN_WIDTH / 2;
	private int m_UIReferencePosY = Define.SCREEN_HEIGHT / 2;
	public Image[] m_UIImage = null;
	public Image m_AchievementIcon = null;
	public Image m_EquipIcon = null;
	public Image m_PanelImg = null;
	public Image m_ScrollBar = null;
	public Image m_MoneyImg = null;
	public Image m_RedNumImg = null;
	public Image m_GrueenNumImg = null;
	public Image m_PlusImg = null;
	public Image m_MinusImg = null;
	public Image m_BuySellImg = null;
	public Image m_ArrowImg = null;
	public Image 选中边框图 = null;
	public Image m_Clew = null;
	public Image m_Shunt = null;
	public Image m_Space = null;
	public Image m_WayBack = null;
	public Image m_WayBlock1 = null;
	public Image m_WayBlock2 = null;

	public int m_Clew_x = 1;
	public int m_Clew_y = 70;
	public int m_Shunt_x = 420;
	public int m_Shunt_y = 100;
	public int m_Space_x = 212;
	public int m_Space_y = 266;
	public int 边框宽;
	public int 边框高;
	public int m_WayBack_w;
	public static int m_WayBlock1_w;
	public static int m_WayBlock1_h;
	public int m_WayBlock2_w;
	public int m_WayBlock2_h;
	public static int m_WayBlock_x1;
	public static int m_WayBlock_y1;
	public static int m_WayBlock_x2;
	public static int m_WayBlock_y2;
	public int m_WayBlock_x3;
	public int m_WayBlock_y3;
	public int m_WayBlock_x4;
	public int m_WayBlock_y4;
	public int m_Way_x = 4;
	public int m_Way_y = 165;

	public Image m_Attkey;
	public Image m_Attshut;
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

	public Image m_uparr;
	public Image m_smallImg = null;
	public HelpManager m_help = null;

	public boolean uparr = false;
	public byte uparrnum = 0;
	public int FrameOffset = 0;
	public boolean FrameOffsetstate = true;
	String[] sendnum = new String[] { "2", "4", "5" };
	int sendindex = 0;

	public UI_Scene() {
		// All loading is in one try block. If an image fails, the loads after it are skipped and
		// their fields stay null, because the error is only printed.
		try {
			m_MsgQueue = new MessageQueues();
			m_SpriteContorl = new SpriteControl(g_Global);
			// Two sets of digit images, 0 to 9. The second loop uses Number[0].length, which is
			// valid because both rows have 10 entries.
			if (Number == null) {
				Number = new Image[2][10];
				for (int i = 0; i < Number[0].length; i++) {
					Number[0][i] = Image.createImage("/system/number1/" + i
							+ ".png");
				}
				for (int i = 0; i < Number[0].length; i++) {
					Number[1][i] = Image.createImage("/system/number2/" + i
							+ ".png");
				}
			}

			if (m_MenuAni == null) {
				m_MenuAni = new AniManager("/system/0/0.sp2", "/system/0/0");
				m_MenuAni.SetPostion(m_UIReferencePosX, m_UIReferencePosY);
			}

			if (m_FaceAni == null) {
				m_FaceAni = new AniManager("/system/6/6.sp2", "/system/6/6");
			}

			if (m_UIImage == null) {
				m_UIImage = new Image[22];
				for (int i = 0; i < m_UIImage.length; i++) {
					m_UIImage[i] = Image.createImage("/system/" + i + ".png");
				}
			}
			if (m_ItemIcon == null) {
				m_ItemIcon = new Image[5];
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
			// Half the frame's size, used as an offset from its center.
			边框宽 = 选中边框图.getWidth() >> 1;
			边框高 = 选中边框图.getHeight() >> 1;

			m_Clew = Image.createImage("/system/144.png");
			m_Shunt = Image.createImage("/system/145.png");
			m_Space = Image.createImage("/system/150.png");
			m_WayBack = Image.createImage("/system/140.png");
			m_WayBlock1 = Image.createImage("/system/141.png");
			m_WayBlock2 = Image.createImage("/system/142.png");

			m_WayBack_w = m_WayBack.getWidth();
			// A quarter of the image width, so the image is treated as four equal cells side by
			// side.
			m_WayBlock1_w = m_WayBlock1.getWidth() >> 2;
			m_WayBlock1_h = m_WayBlock1.getHeight();
			m_WayBlock2_w = m_WayBlock2.getWidth() >> 2;
			m_WayBlock2_h = m_WayBlock2.getHeight();
			// Blocks 1 and 2 are centered across the background and inset 3 pixels from its top
			// and bottom. Blocks 3 and 4 are inset 3 pixels from its left and right and centered
			// vertically.
			m_WayBlock_x1 = m_Way_x + (m_WayBack_w - m_WayBlock1_w) / 2;
			m_WayBlock_x2 = m_Way_x + (m_WayBack_w - m_WayBlock1_w) / 2;
			m_WayBlock_x3 = m_Way_x + 3;
			m_WayBlock_x4 = m_Way_x + m_WayBack_w - m_WayBlock2_w - 3;
			m_WayBlock_y1 = m_Way_y + 3;
			m_WayBlock_y2 = m_Way_y + m_WayBack_w - m_WayBlock1_h - 3;
			m_WayBlock_y3 = m_Way_y + (m_WayBack_w - m_WayBlock2_h) / 2;
			m_WayBlock_y4 = m_Way_y + (m_WayBack_w - m_WayBlock2_h) / 2;

			m_Attkey = Image.createImage("/system/143.png");
			m_Attshut = Image.createImage("/system/148.png");
			m_mAtt_w = m_Attshut.getWidth();
			m_mAtt_h = m_Attshut.getHeight();

			m_uparr = Image.createImage("/system/160.png");
			isShowTouch = true;
			setShowTouch = true;
			m_smallImg = Image.createImage("/system/22.png");
			m_HitEffect = new AniManager("/system/11/11.sp2", "/system/11/11");
			// The frame count is read after animation 0 is selected, so it describes that
			// animation.
			m_HitEffect.SetAnimation(0);
			m_HitEffect_MaxFrame = m_HitEffect.getAniFrameQueue(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This also nulls static fields such as m_SprVec, m_PlayerVec and m_ActorAchievementCount.
	 * CreateRes cannot run again until they are reassigned, because it uses m_SprVec and
	 * m_PlayerVec directly.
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
		// Both release paths put this script flag back to true.
		Script.isCanTrigerRect = true;
		System.gc();
	}

	/*
	 * (非 Javadoc)
	 * @see com.evvabex.Extend.Framework#CreateRes()
	 */
	@Override
	public void CreateRes() throws Exception {
		m_OpenScene = false;
		m_FlashScreen = false;
		isTriggerRect = false;
		m_CurrentLogicState = GS_GAMELOGIC;
		m_CurrentMenuState = UI_SYSTEM;
		// The previous scene's scripts and private events are cleared first, so the events added
		// further down do not mix with old ones.
		g_Global.m_ScriptManager.Release();
		g_Global.m_ScriptManager.ReleaseScenePrivateEvent();
		int index_img, index_map, count;
		byte index1, index, isTrigger, isReTrigger, isUni;
		short aniTurn, sprSpeed, ppyIndex;
		int x, y, i, flashtimes, AniIndex;
		String image, mapdata, sprname, ctrlType, name = "/scene/"
				+ m_SceneData[0] + ".sce";

		m_File = m_tools.new CMyFile();
		// Throws with the scene number when the .sce file cannot be opened, before any state is
		// read.
		if (!m_File.OpenFile(name))
			throw new Exception("加载场景错误," + m_SceneData[0] + "号场景打开失败。");
		// These reads must follow the .sce layout byte for byte. The values discarded below are
		// still read so that the stream stays aligned for the sprite, collision and event blocks.
		index_img = m_File.readShort(); // //读取地图图片编号
		index_map = m_File.readShort(); // //读取地图编号
		m_File.readShortArray();
		m_CanSave = m_File.readByte();
		m_File.readByte();
		String[][] Beforecommand = m_File.readCommandArray();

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
			int qstate = g_Global.m_ResManager.FindQueststate(
					m_SceneData[0], index1);
			// qstate indexes QuestFace and must be 0 to 4, or this throws. A value of -1 in
			// QuestFace means no face animation, so the frame setup is skipped.
			sprite.uface = QuestFace[qstate];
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
		for (i = 0; i < count; i++) {
			Collide rect = new Collide();
			rect.m_Index = m_File.readByte(); // 碰撞区域编号
			rect.m_Type = m_File.readByte(); // 碰撞区域功能
			rect.m_Left = m_File.readShort();
			rect.m_Top = m_File.readShort();
			// The file stores width and height, which become right and bottom edges here. The
			// short cast wraps if, say, left 32000 plus width 1000 passes 32767.
			rect.m_Right = (short) (rect.m_Left + m_File.readShort());
			rect.m_Bottom = (short) (rect.m_Top + m_File.readShort());
			rect.m_Command = m_File.readCommandArray();
			m_CollideVec.addElement(rect);
		}

		// 场景私有事件
		count = m_File.readByte();
		// The re-trigger and trigger flags are read in that order but passed in the opposite
		// order.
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
		// The map must be loaded before the camera clamp below, which reads the new map's size.
		g_Global.m_MapManager.InitMap(image, mapdata);

		if (Beforecommand != null) {
			g_Global.m_ScriptManager.AddCommand(Beforecommand, false);
			for (i = 0; i < Beforecommand.length; i++)
				Beforecommand[i] = null;
		}

		// The player is added after the scene's own sprites, at index 0, and takes the entry
		// position and animation from m_SceneData. Its hurt, shell and trigger flags are reset so
		// nothing from the last scene carries over.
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

		// Centers the view on the entry point and clamps it to the map's right and bottom edges.
		// For example, with a screen width of 480, a map width of 1000 and x = 900, the offset is
		// 900 - 240 = 660, which is clamped to 1000 - 480 = 520. An entry point in the left or top
		// half keeps the offset at 0.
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
		// Starts at 1 because CreateRes puts the player sprite at index 0; that sprite is still
		// held by m_PlayerVec and is reused by the next scene, so it must not be released here.
		for (int i = 1; i < m_SprVec.size(); i++) {
			Sprite tmp = (Sprite) m_SprVec.elementAt(i);
			tmp.Release();
		}
		// This only unlinks the player from the scene list; m_PlayerVec keeps it for the next
		// CreateRes.
		m_SprVec.removeAllElements();
		m_Sort.removeAllElements();
		StateNum.removeAllElements();
		m_CollideVec.removeAllElements();
		m_BulletVec.removeAllElements();
		m_MagicVec.removeAllElements();
		m_GetItemVec.removeAllElements();
		m_HitEffectVec.removeAllElements();
		g_Global.m_InputManager.clearButton();
		g_Global.m_MediaManager.Release();
		m_ComboCount = 0;
		m_IngoreMonster = null;
		m_CanAccessTirgetRect = null;
		Script.isCanTrigerRect = true;
		m_File = null;
		System.gc();
	}
}
