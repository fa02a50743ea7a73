package com.evvabex.Custom;

import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.game.Engine.RecordStore;
import com.evvabex.Extend.Define;
import com.evvabex.Extend.Framework;
import com.evvabex.Extend.Script;
import com.evvabex.arpgengine.InputManager;
import com.evvabex.arpgengine.ResManager;
import com.evvabex.arpgengine.SysManager;
import com.evvabex.arpgengine.ToolsManager;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class UI_Scene implements Framework
{
	public static boolean setShowTouch;
	public static boolean isShowTouch;
	public Vector StateNum = new Vector();
	
	private Image[][] Number = null;

	public static int m_WayBlock_x1;
	public static int m_WayBlock_y1;
	public static int m_WayBlock_x2;
	public static int m_WayBlock_y2;
	public static int m_WayBlock1_w;
	public static int m_WayBlock1_h;
	public static int m_Attkey_x;
	public static int m_Attkey_y;
	public short[] m_CanAccessTirgetRect = null;
	public short[][] m_Shop = new short[3][];
	public static int[] m_SceneData;
	

	/**
	 * Times indexes TrackLine_1, and SkipedFrame counts frames toward BeginFrame.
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

	public void AddStateNum(int num, int x, int y, byte type, byte beginframe)
	{
		StateNum.addElement(new StateNumStruct(num, x, y, type, (byte) 0,
				beginframe));
	}

	// Offsets (dx, dy) applied per frame to a floating state number
	private static final byte[][] TrackLine_1;

	public void CheckAchievement(int achievementType, int count)
	{
		// Element 0 of m_SprVec is taken as the player; an empty vector throws here.
		Sprite actor = (Sprite) m_SprVec.elementAt(0);
		// For type 2 the count is replaced by the actor's property 8. All other types accumulate
		// count.
		if (achievementType == 2)
			m_ActorAchievementCount[achievementType] = actor.GetPropertyValue(
					8, false);
		else
			m_ActorAchievementCount[achievementType] += count;

		int temp = ResManager.m_Astate[achievementType][0]
				+ ResManager.m_Astate[achievementType][2];
		if ((Integer)g_Global.m_ResManager.GetAchievementData(temp,5) <= m_ActorAchievementCount[achievementType])
		{
			int next = (Integer)g_Global.m_ResManager.GetAchievementData(temp,7);

			// When an entry names itself as next, it is the last in its chain and nothing changes.
			if (next != temp)
			{
				g_Global.m_ResManager.SetAchievementState(temp,2, false);
				g_Global.m_ResManager.SetAchievementState(next,1, true);
				g_Global.m_ResManager.SetAchievementState(next,2, true);

				// An equipped achievement in slot 4 follows the upgrade to its successor.
				if (actor.m_EquipItem[4] == temp)
					actor.m_EquipItem[4] = next;

				String name = (String)g_Global.m_ResManager.GetAchievementData(next,1);

				g_Global.m_ScriptManager.AddCommand(new String[][]
				{
				{ "`20", "成就" + name + "\\n达成！" } },true);
			}
		}
	}

	public void CheckQuest(Sprite actor,int sprIndex, int ItemIndex, int count)
	{
		for (int i = 0; i < g_Global.m_ResManager.GetQuestSize(2); i++)
		{
			if (g_Global.m_ResManager.GetQuestState(i, 2) == 2)
			{
				// Because || short-circuits, the item requirement is not updated for a quest whose
				// sprite requirement already returned true on this call.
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

	public void SoftShowBag(Sprite actor)
	{
		// The list is rebuilt from scratch. Any index outside 0..4 leaves it empty.
		m_ShowItem.removeAllElements();

		if (m_ItemTypeIndex == 0)
		{
			for (int i = 0; i < actor.GoodsBag.size(); i++)
			{
				// Field 10 of the item data must equal m_ItemTypeIndex for the item to be listed.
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
		for (int i = 0; i < StateNum.size(); i++)
		{
			StateNumStruct tmp = (StateNumStruct) StateNum.elementAt(i);
			// BeginFrame is a delay: nothing is drawn or moved until SkipedFrame, counted once per
			// call, reaches it.
			if (++(tmp.SkipedFrame) >= tmp.BeginFrame)
			{
				// World position minus the map view gives screen position. The glyph size comes
				// from frame 0 of the chosen number set.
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
				// A number lives for exactly TrackLine_1.length drawn frames, one offset row per
				// frame, then it is dropped.
				if (tmp.Times >= TrackLine_1.length)
				{
					StateNum.removeElementAt(i);
					// Step back after removing so the element that slid into slot i is not skipped
					// on this pass.
					i--;
				}
			}
		}
	}

	public static int[] m_ActorAchievementCount;
	public int m_CurrentLogicState = 0;
	public int m_CurrentMenuState = 0;
	public int m_WayBlock_x3;
	public int m_WayBlock_x4;
	public int m_WayBlock_y3;
	public int m_WayBlock_y4;
	public int m_WayBlock2_w;
	public int m_WayBlock2_h;
	public int m_ItemTypeIndex = 0;
	public Image[] m_UIImage = null;
	public Image m_MoneyImg = null;
	public int m_Clew_x = 1;
	public int m_Clew_y = 70;
	public Image m_Clew = null;
	public int m_Shunt_x = 420;
	public int m_Shunt_y = 100;
	public Image m_Shunt = null;
	public int m_Space_x = 212;
	public int m_Space_y = 266;
	public Image m_Space = null;
	public int m_Way_x = 4;
	public int m_Way_y = 165;
	public Image m_WayBack = null;
	public Image m_WayBlock1 = null;
	public Image m_WayBlock2 = null;
	public int m_mAtt_x1 = 8;
	public int m_mAtt_y1 = 107;
	public int m_mAtt_x2 = 0;
	public int m_mAtt_y2 = 46;
	public int m_mAtt_x3 = 44;
	public int m_mAtt_y3 = 00;
	public int m_mAtt_x4 = 106;
	public int m_mAtt_y4 = 9;
	public int m_mAtt_w;
	public int m_mAtt_h;
	public Image m_Attkey;
	public Image m_Attshut;
	public static Vector m_SprVec;
	public Vector m_ShowItem = new Vector();

	public void DrawGameUI(Graphics g)
	{
		Sprite actor = (Sprite) m_SprVec.elementAt(0);
		int lv = actor.GetPropertyValue(9, false);
		int sx = SysManager.img_select_w;
		int sy = 0;

		if (UI_Scene.setShowTouch)
		{
			g.setClip(sx, sy, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			g.drawImage(m_UIImage[0], sx, sy, 18);

			// The digit image holds ten glyphs side by side, so each glyph is a tenth of its
			// width.
			ToolsManager.DrawNumber(g, m_UIImage[11], lv, sx + 62, sy + 8,
					m_UIImage[11].getWidth() / 10, m_UIImage[11].getHeight(),
					17);

			int curHP = actor.GetPropertyValue(0, true);
			int MaxHP = actor.GetPropertyValue(0, false);

			// The percentage is truncated to a whole number first. For example, HP 37 of 120 gives
			// 30%, which is 24 pixels of an 80-pixel bar. MaxHP must be non-zero.
			int HpBar = (curHP * 100 / MaxHP) * m_UIImage[3].getWidth() / 100;
			// The clip width limits the full bar image to its filled part.
			g.setClip(sx + 80, sy + 15, HpBar, m_UIImage[3].getHeight());
			g.drawImage(m_UIImage[3], sx + 80, sy + 14, 18);

			int curMP = actor.GetPropertyValue(1, true);
			int MaxMP = actor.GetPropertyValue(1, false);

			int m_MpBar = (curMP * 100 / MaxMP) * m_UIImage[4].getWidth() / 100;
			g.setClip(sx + 80, sy + 24, m_MpBar, m_UIImage[4].getHeight());
			g.drawImage(m_UIImage[4], sx + 80, sy + 22, 18);

			int curEXP = actor.GetPropertyValue(7, false);
			// At or above MAXLEVEL the previous table entry is used, so the index stays inside
			// Define.Exp.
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

					// Scaling by 1000 before dividing keeps precision. For example, cooldown 30 of
					// 120 with m_mAtt_h 40 gives 30*1000/120 = 250, then 250*40/1000 = 10 pixels
					// of overlay. m_magiccooldown must be non-zero.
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

				// In logic state 1 the soft keys read yes/no when the menu state is 7 and
				// ok/cancel otherwise. Outside that state they read sys and menu.
				SysManager.Drawselec(g, ((m_CurrentLogicState == 1) ? ((m_CurrentMenuState == 7) ? (SysManager.IMG_SE_YES)
								: (SysManager.IMG_SE_OK))
						: (SysManager.IMG_SE_SYS)), 0, 0);
				SysManager.Drawselec(
						g,
						((m_CurrentLogicState == 1) ? ((m_CurrentMenuState == 7) ? (SysManager.IMG_SE_NO)
										: (SysManager.IMG_SE_CANCEL))
								: (SysManager.IMG_SE_MENU)),
						Define.SCREEN_WIDTH - SysManager.img_select_w, 0);

				// Direction pad: each block shows its pressed frame while the key is held
				g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
				g.drawImage(m_WayBack, m_Way_x, m_Way_y, 18);
				g.setClip(m_WayBlock_x1, m_WayBlock_y1, m_WayBlock1_w,
						m_WayBlock1_h);
				// The block image is a horizontal strip of frames m_WayBlock1_w wide. Shifting it
				// left under the clip shows one frame: up uses frame 0, or 2 while held. Down uses
				// frame 1, or 3 while held. Left and right follow the same pattern.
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

	public boolean Save(int index)
	{
		SaveRmsDateInfo(index);
		Sprite actor = (Sprite) m_SprVec.elementAt(0);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		try
		{
			// Any reader must consume the fields in exactly this order and with these widths.
			RecordStore rs = RecordStore.openRecordStore("record", true);

			g_Global.m_ScriptManager.SavePublicEvent(dout);
			g_Global.m_ResManager.SaveRes(dout);
			dout.writeInt(m_SceneData[0]);
			dout.writeInt(actor.m_Index);
			// writeUTF fails on a null name or on more than 65535 encoded bytes.
			dout.writeUTF(actor.m_Name);
			actor.Save(dout);

			// Null and empty arrays are both written as length 0, so a reload cannot tell them
			// apart.
			if (m_CanAccessTirgetRect == null)
				dout.writeInt(0);
			else
			{
				dout.writeInt(m_CanAccessTirgetRect.length);
				for (int i = 0; i < m_CanAccessTirgetRect.length; i++)
					dout.writeShort(m_CanAccessTirgetRect[i]);
			}
			
			// Only the low 16 bits of each count are stored.
			for (int i = 0; i < m_ActorAchievementCount.length; i++)
				dout.writeShort(m_ActorAchievementCount[i]);		

			for (int i = 0; i < m_Shop.length; i++)
			{
				if (m_Shop[i] != null)
				{
					// The length goes into a single byte, and -1 marks a null shop row.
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
			// Failures are only printed.
			e.printStackTrace();
		}
		// The method always returns true, whether or not the record was written.
		return true;
	}
}
