package com.evvabex.Custom;

import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.game.Engine.RecordStore;
import com.evvabex.Extend.Define;
import com.evvabex.Extend.Framework;
import com.evvabex.Extend.Script;
import com.evvabex.arpgengine.AniManager;
import com.evvabex.arpgengine.MathFPManager;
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

public class UI_Scene implements Framework
{
	public static boolean isShowTouch;
	public static boolean setShowTouch;
	public int m_ComboTimesCount = 0;
	public static final int COMBOTIMES;

	public class Collide
	{
		public byte m_Index;
		public byte m_Type;
		public short m_Left, m_Top, m_Right, m_Bottom;
		public String[][] m_Command;

		public short getWidth()
		{
			return (short) (m_Right - m_Left);
		}

		public short getHeight()
		{
			return (short) (m_Bottom - m_Top);
		}
	}

	public class GetItem
	{
		public int Index;
		public int DrawX, DrawY;

		public GetItem(int index, int x, int y)
		{
			this.Index = index;
			this.DrawX = x;
			this.DrawY = y;
		}
	}

	public static Vector m_SprVec;
	public Vector m_Sort = new Vector();
	public Vector StateNum = new Vector();
	public Vector m_CollideVec = new Vector();
	public Vector m_BulletVec = new Vector();
	public Vector m_MagicVec = new Vector();

	public static Vector m_PlayerVec;

	public static int[] m_SceneData;
	public static int[] m_ActorAchievementCount;
	public Vector m_GetItemVec = new Vector();
	private ToolsManager m_tools = new ToolsManager();
	private ToolsManager.CMyFile m_File = null;
	public byte m_CanSave = 0;
	public SpriteControl m_SpriteContorl = null;
	public short[] m_CanAccessTirgetRect = null;
	public int m_ComboCount = 0;

	public boolean m_OpenScene = false;
	public boolean m_FlashScreen = false;

	public static AniManager m_FaceAni;
	public static int[] QuestFace;
	public static boolean isSend;
	public static boolean isTriggerRect;

	public String[] m_RmsDateInfo =
	{
		"\u65e0\u5b58\u6863", "\u65e0\u5b58\u6863"
	};
	public short[][] m_Shop = new short[3][];

	/* Menu */
	public int m_CurrentLogicState = 0;
	public int m_CurrentMenuState = 0;

	public boolean Load(int index)
	{
		m_OpenScene = false;
		m_FlashScreen = false;
		isShowTouch = true;
		setShowTouch = true;
		isTriggerRect = false;
		ScriptManager.m_Mem[0] = 0;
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
			m_CurrentLogicState = 0;
			m_CurrentMenuState = 0;
			g_Global.m_ScriptManager.Release();
			g_Global.m_ScriptManager.ReleaseScenePrivateEvent();

			m_OpenScene = false;

			// Returns false only when record index is null or holds 4 bytes or fewer; every other
			// path, including one that ends in a caught exception, returns true.
			RecordStore rs = RecordStore.openRecordStore("record", false);
			byte data[] = rs.getRecord(index);

			if (data == null)
			{
				return false;
			}
			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			if (bin.available() <= 4)
			{
				return false;
			}
			DataInputStream din = new DataInputStream(bin);

			// The save record is read strictly in write order: public events, resources, scene id,
			// then (after the scene file is parsed) player, trigger list, achievements, shops,
			// media and the two script flags. Any change here must match the writer.
			g_Global.m_ScriptManager.LoadPublicEvent(din);
			g_Global.m_ResManager.LoadRes(din);

			m_SceneData[0] = din.readInt();

			String name = new StringBuilder().append("/scene/").append(m_SceneData[0]).append(".sce").toString();

			m_File = m_tools.new CMyFile();
			if (!m_File.OpenFile(name))
			{
				throw new Exception(new StringBuilder().append("\u52a0\u8f7d\u573a\u666f\u9519\u8bef,").append(m_SceneData[0]).append("\u53f7\u573a\u666f\u6253\u5f00\u5931\u8d25\u3002").toString());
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
				// QuestFace maps a quest state to a face animation; -1 means the sprite shows no
				// face.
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
				// The scene file stores width and height; they are turned into right and bottom
				// edges here, and getWidth/getHeight recover them.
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

			String image = new StringBuilder().append("/map/").append(index_img).append(".png").toString();
			String mapdata = new StringBuilder().append("/map/").append(index_map).append(".map").toString();

			g_Global.m_MapManager.InitMap(image, mapdata);

			if (Beforecommand != null)
			{
				g_Global.m_ScriptManager.AddCommand(Beforecommand, false);
				// The commands were already queued above, so the local array's entries are
				// cleared.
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
				sprite.SetSubAni("-1", new StringBuilder().append("").append(sprite.m_ChangeWeaponIndex).toString());

			m_PlayerVec.addElement(sprite);
			if (m_PlayerVec.size() > 0)
			{
				// The player always goes to slot 0 of m_SprVec; UpdateGetItem reads the actor from
				// elementAt(0).
				m_SprVec.insertElementAt(m_PlayerVec.elementAt(0), 0);
				SpriteControl.SetLockSprite((Sprite) m_PlayerVec.elementAt(0));
			}

			int mapoffx = 0;
			int mapoffy = 0;
			// Centres the view on the player, clamped to the map edge. With screen width 240,
			// player x 500 and map width 600: 500 - 120 = 380, clamped to 600 - 240 = 360.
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
			// A count of 0 leaves m_CanAccessTirgetRect as it was.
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
				// A negative count stores no shop (null); 0 stores an empty shop.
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
		}
		return true;
	}

	public void SaveRmsDateInfo(int index)
	{

		try
		{

			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0.
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			String min;
			// Pads the minute to two digits: 7 becomes "07".
			if (minute >= 10)
			{
				min = new StringBuilder().append(minute).toString();
			}
			else
			{
				min = new StringBuilder().append("0").append(minute).toString();
			}

			String tmp = new StringBuilder().append(year).append("/").append(month).append("/").append(day).append("  ").append(hour).append(":").append(min).toString();

			// index is the 1-based save slot, so only 1 or 2 fit m_RmsDateInfo.
			m_RmsDateInfo[index - 1] = tmp;

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);

			for (int i = 0; i < m_RmsDateInfo.length; i++)
			{
				dout.writeUTF(m_RmsDateInfo[i]);
			}

			byte[] array = bout.toByteArray();

			RecordStore rs = RecordStore.openRecordStore("RmsDateInfo", true);

			// Both slots live in record 1; it is created on first use, then always overwritten.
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
		}
	}

	/**
	 * Moves a picked-up item toward the actor at slot 0 by about a sixth of the remaining distance
	 * per call; true only once it sits exactly on the actor.
	 */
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

			// Example: dx 30, dy 40 gives distance 50, step 8, moves of 3 and 5. Below a computed
			// distance of 12, step is 1 and the item lands on the actor in one call, so it always
			// arrives.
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
			// With no record the default slot texts in m_RmsDateInfo stay.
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
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * count -1 only ticks the timer: after more than COMBOTIMES ticks without a hit the combo
	 * resets. Any other count adds to it and restarts the timer; the total is capped at 999.
	 */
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
		// cmd[0] is not read; cmd needs at least five entries, and entries 1 to 4 must parse as
		// integers.
		m_SceneData[0] = Integer.parseInt(cmd[1]);
		m_SceneData[1] = Integer.parseInt(cmd[2]);
		m_SceneData[2] = Integer.parseInt(cmd[3]);
		m_SceneData[3] = Integer.parseInt(cmd[4]);
		g_Global.SetSceneTips(g_Global.m_ResManager.GetSceneTips(m_SceneData[0]));

		// The serial table is cleared before the UI switch.
		Script.m_SerialTable.clear();
		g_Global.m_UIManager.ChangeUI("UI_1");

		ScriptManager.m_AlphaStep = 0;
	}

	// Draws the four animated corners of the selection frame
	public void DrawFrame(Graphics g, int x, int y, int w, int h)
	{
		// FrameOffset swings between -3 and 3, so corners shift by at most one pixel each way per
		// half (3 / 2 = 1).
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
		// Each corner is one 边框宽 × 边框高 cell of 选中边框图, chosen by the clip; right and bottom corners
		// draw the image shifted back one cell so the matching cell falls inside the clip.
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
			// Removes each backslash followed by a digit: "a\3b" becomes "ab". i-- rechecks the
			// same position after the delete.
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
			// Without m_activesms the actor is not killed; properties 0 and 1 are reset from their
			// GetPropertyValue(..., false) values.
			if (!Script.m_activesms)
			{
				actor.SetProperty(true, false, 0, actor.GetPropertyValue(0, false));
				actor.SetProperty(true, false, 1, actor.GetPropertyValue(1, false));
			}
			else
			{
				actor.isDead = true;
				ScriptManager.m_result = 0;
				// The system state and timer are switched only when the send succeeds.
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

	int sendindex = 0;

	public void IsSend(int index)
	{
		// index picks from sendnum, so it must be 0, 1 or 2.
		this.sendindex = index;
		isSend = true;
		ScriptManager.m_result = 0;
		g_Global.m_ScriptManager.AddCommand(new String[][]
		{
			new String[]
			{
				"`30", sendnum[sendindex], "0"
			}
		}, false);
	}

	String sendnum[] =
	{
		"2", "4", "5"
	};

	public int 边框宽;
	public int 边框高;
	public Image 选中边框图 = null;
	public int FrameOffset = 0;
	public boolean FrameOffsetstate = true;


}
