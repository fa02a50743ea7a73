package com.evvabex.Custom;

import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.evvabex.Extend.Define;
import com.evvabex.Extend.Framework;
import com.evvabex.arpgengine.AniManager;
import com.evvabex.arpgengine.EffectMananger;
import com.evvabex.arpgengine.HelpManager;
import com.evvabex.arpgengine.InputManager;
import com.evvabex.arpgengine.ScriptManager;
import com.evvabex.arpgengine.SysManager;
import com.evvabex.arpgengine.ToolsManager;
import java.util.Vector;

public class UI_Scene implements Framework
{
	public class Collide
	{
		public short m_Bottom;

		public String[][] m_Command;

		public byte m_Index;

		public short m_Left;

		public short m_Right;

		public short m_Top;

		public byte m_Type;

		/**
		 * Both sides are shorts, so the difference is cast back down to short.
		 */
		public short getHeight()
		{
			return (short) (this.m_Bottom - this.m_Top);
		}

		public short getWidth()
		{
			return (short) (this.m_Right - this.m_Left);
		}
	}

	public class GetItem
	{
		public int DrawX;

		public int DrawY;

		public int Index;

		public GetItem(int index, int x, int y)
		{
			Index = index;
			DrawX = x;
			DrawY = y;
		}
	}

	public class HitEffect
	{
		public int x;

		public int y;

		public int m_sprIndex;

		public int num;

		public HitEffect(int x_, int y_)
		{
			x = x_;
			y = y_;

			num = 0;
		}

		public void Draw(Graphics g, int offx, int offy)
		{
			// Each animation frame is held for four updates: num 0–3 shows frame 0, num 8 shows
			// frame 2.
			m_HitEffect.SetStartFrame(num>>2);
			m_HitEffect.SetPostion(x, y);

			m_HitEffect.DrawAnimation(g, offx, offy);
		}

		/**
		 * True once num>>2 reaches m_HitEffect_MaxFrame, e.g. after 4 * 5 = 20 updates when the
		 * maximum is 5.
		 */
		public boolean Release()
		{
			return ((num>>2)>=m_HitEffect_MaxFrame);
		}

		public void Update()
		{
			num++;
		}
	}

	public class StateNumStruct
	{
		public byte SkipedFrame;

		public int Num;

		public int DrawX;

		public int DrawY;

		public byte Type;

		public byte Times;

		public byte BeginFrame;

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

	public static AniManager m_HitEffect;
	public static int m_HitEffect_MaxFrame;
	public static boolean setShowTouch;
	public static Vector m_SprVec;

	public static int m_Attkey_x;
	public static int m_Attkey_y;
	
	public static int m_Att_x;
	public static int m_Att_y;
	public static int m_Att_w;
	
	public static int dirctid;
	public static int dirctcode;

	public int m_CurrentLogicState = 0;

	public Image m_Clew = null;
	public Image m_Shunt = null;
	public Image m_Space = null;

	public int m_Clew_x = 1;
	public int m_Clew_y = 70;
	public int m_Shunt_x = 420;
	public int m_Shunt_y = 100;
	public int m_Space_x = 212;
	public int m_Space_y = 266;
	
	public int m_mAtt_x1 = 8;
	public int m_mAtt_y1 = 107;
	public int m_mAtt_x2 = 0;
	public int m_mAtt_y2 = 46;
	public int m_mAtt_x3 = 44;
	public int m_mAtt_y3 = 0;
	public int m_mAtt_x4 =106;
	public int m_mAtt_y4 = 9;
	public int m_mAtt_w;
	public int m_mAtt_h;

	public HelpManager m_help = null;

	@Override
	public void pointerPressed(int x, int y)
	{
		// Touches are ignored while a load thread runs or the jalousie transition is still
		// drawing.
		if (!g_Global.m_LoadThreadOn && EffectMananger.DrawJalousieComplate)
		{
			// Element 0 of m_SprVec is taken as the player actor; the vector must not be empty
			// here.
			Sprite actor = (Sprite) m_SprVec.elementAt(0);

			// Open text takes the touch ahead of every on-screen control.
			if (!g_Global.m_TextManager.isEmpty())
			{
				g_Global.m_TextManager.pointerPressed(x, y);
			}
			else if (actor.m_ControlType != 5 && actor.m_ControlType != 7)
			{
				// With help shown, the touch goes both to the help screen and to the input manager
				// as a raw pointer.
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
							// Keys are cleared first so that only the region hit below stays
							// pressed. The checks run in order and the first match wins, so
							// overlapping regions go to the earlier key.
							case 0:
								g_Global.m_InputManager.clearKey();
								g_Global.m_InputManager.unPointer();
								
								// In this state the soft-key hit area is 1.5 times the select
								// image; in state 1 it is twice the size.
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
									// These four pad rectangles also appear in state 1 and in
									// pointerDragged; change them together.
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
									
							case 1:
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

						// Key handling runs straight away, but only when no script is running or
						// when the script allows visual keys.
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
		if(m_CurrentLogicState == 0)
		{
			// Only releasing the touch that owns the pad frees it. Keys are cleared on any
			// release.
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
		if(m_CurrentLogicState == 0)
		{
			// Only the touch that started on the pad can steer it.
			if(SysManager.mtidmove == dirctid)
			{
				if(ToolsManager.isPointer(x, y, 24, 162, 127, 46))
				{
					// setKey runs only when the region changes, not on every drag event. Dragging
					// outside all four regions leaves the last direction stored.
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

}
