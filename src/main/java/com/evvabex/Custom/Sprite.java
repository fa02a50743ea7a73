/*
 * Sprite models one animated character: a stats table, an item bag, equipment slots, and drawing
 * and geometry served by an AniManager or, for uni sprites, a UniAniManager with separate base and
 * attack layers. Nearly every geometry getter branches on m_IsUniAni, and those returning boxes or
 * points fill one of two shared scratch arrays, so callers must read a returned array before the
 * next such call. AttackEstimate checks attack boxes against a target, rolls hit and crit, then
 * returns damage or spawns Bullets. SetProperty, LevelUp and the item methods move values between
 * the base, extra and current columns. Save and Load must handle fields in the same order.
 */
package com.evvabex.Custom;

import com.game.Engine.Graphics;
import com.evvabex.Extend.Define;
import com.evvabex.Extend.Script;
import com.evvabex.arpgengine.AniManager;
import com.evvabex.arpgengine.ResManager;
import com.evvabex.arpgengine.SysManager;
import com.evvabex.arpgengine.ToolsManager;
import com.evvabex.arpgengine.UniAniManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class Sprite
{
	/**
	 * Column indexes into each m_PropertyData row: GetPropertyValue treats column 0 plus column 1
	 * as the maximum and column 2 as the current value. The constructor and setLevel also pass 1
	 * and 2 to ResManager.GetProperty to pick which table to read.
	 */
	public final static int PROPERTY_BASE = 0;
	public final static int PROPERTY_EXTRA= 1;
	public final static int PROPERTY_CUR  = 2;
	
	/**
	 * Width of every m_PropertyData row; only columns 0 to 2 are named and read in this class.
	 */
	public final static int PROPERTY_LENGTH = 4;
	
	/**
	 * Static, so one flag is shared by all sprites. EquipItem reads it to decide whether an item
	 * leaving a slot goes back to the bag, and sets it to true again after every call, so clearing
	 * it affects only the next EquipItem call.
	 */
	public static boolean isNoUpItem = true;
	/**
	 * Static flag raised by TriggerRect when a uni sprite enters a type-2 event rect; nothing in
	 * this class clears it.
	 */
	public static boolean isEVENT_2 = false;
	
	/**
	 * Animation and frame recorded by AttackEstimate at the moment a hit lands; Reset sets both
	 * back to -1 once the sprite is idle.
	 */
	public int m_PrevActAnimate;
	public int m_PrevActFrames;
	/**
	 * Offset of the face anchor from the drawing origin, recomputed on every DrawSprite call while
	 * uface is set.
	 */
	public int uface_x, uface_y;
	
	private SysManager		  m_Global				  = null;
	public  Vector 	   		  GoodsBag 				  = new Vector();
	/**
	 * Inputs for ToolsManager.GetFormulaResult; AttackEstimate fills slots 1 to 4 before each
	 * evaluation and no code here writes the other slots.
	 */
	public  int[]	   		  m_FormulaValue 		  = new int[10];
	/**
	 * One item index per item type, with -1 marking an empty slot; the constructor clears every
	 * slot.
	 */
	public  int[]			  m_EquipItem	   		  = new int[Define.ITEM_TYPE_COUNT];
	private AniManager 		  m_AniManager 			  = null;
	private UniAniManager 	  m_UniAniManager		  = null;
	public  String[][]		  m_Command			   	  = null;
	public  String[][]		  m_Action			   	  = null;
	/**
	 * One row per property, PROPERTY_LENGTH columns wide; the row count comes from the property's
	 * extra table in the constructor.
	 */
	public  int[][]			  m_PropertyData    	  = null;
	/**
	 * Copy of the property's current-value table without its first element; it stays null when
	 * that table is absent, and the item methods adjust its first four entries.
	 */
	public  int[]			  m_SpecialProperty		  = null;
	private SpriteControl 	  m_SpriteControl 		  = null;
	public  int 			  m_Index 				  = 0;
	public  int 			  m_PropertyIndex 		  = 0;
	public  int 			  m_CurrentTurn  		  = 0;
	public  String 			  m_Name 				  = null;
	public  int 			  m_CurrentSpeed 		  = 0;
	public  int	 			  m_WalkRange 	 		  = 0;
	public  boolean 		  m_IsUniAni 			  = false;
	public  int 			  m_CurrentAni 			  = 0;
	/**
	 * Index of the event rect the sprite is inside, so TriggerRect returns a rect's command once
	 * per entry instead of every frame; -1 means outside all rects.
	 */
	public  int 			  m_TriggerEventRectIndex = -1;
	/**
	 * Sized like Define.SPRITE_ATTACK_UP; its length bounds the loops over the right and left
	 * attack animation tables, and a hit that sets the hurt reaction zeroes the target's entries.
	 */
	public  byte[]			  m_AttackCombo    		  = new byte[Define.SPRITE_ATTACK_UP.length];
	/**
	 * Shared scratch arrays: point getters return m_SprPointData and box getters return
	 * m_SprRectData, each overwritten by the next call of its kind.
	 */
	private int[] 			  m_SprPointData 		  = new int[2];
	private int[] 			  m_SprRectData 		  = new int[4];
	public  int				  m_AttackRange 		  = 10;
	/**
	 * Integer form of the control string given to the constructor and handed to
	 * SpriteControl.Update each tick.
	 */
	public  int			      m_ControlType		 	  = 0;
	public  int				  m_RandomTurn  		  = -1;
	public  int				  m_Walk_Delay  		  = 0;
	public  int				  m_Walk_Count  		  = 0;
	/**
	 * Sp3 index of the equipped weapon's sub-animation, or -1 when no weapon was set through
	 * EquipItem.
	 */
	public  int				  m_ChangeWeaponIndex	  = -1;
	public  int				  m_ActPhaseIndex         = 1;
	
	public  boolean			  isVisiable 	 		  = true;
	public  boolean			  isAllVisiable 		  = true;
	public  boolean			  isIngoreBlock 		  = false;
	public  boolean			  isDead       			  = false;
	public  boolean			  isHurt       			  = false;
	public  boolean			  isShell      			  = false;
	public  boolean			  isCharge    			  = false;
	public  boolean			  isDizziness     		  = false;
	public  boolean			  isKongFu        		  = false;
	public  boolean			  isInvincible        	  = false;
	
	/**
	 * Frames of invincibility left; SetInvincible starts it at 180 and UpdateAnimation counts it
	 * down.
	 */
	public  int				  m_Invinciblenum    	  = 0;
	public  int				  m_AttackCD              = 0;
	public  int				  m_ShellCD        		  = 0;
	public  int				  m_AtLayer       		  = 0;
	public  int				  m_ChargeTurn       	  = 0;
	public  int				  m_DizzyCount       	  = 0;
	public  int				  m_DizzyTimes       	  = 0;
	public  int				  m_ChargePoint       	  = 0;
	public  int				  m_ChargeCD       	 	  = 0;
	
	public  int				  m_BornX      			  = 0;
	public  int				  m_BornY     			  = 0;
	
	public  int 			  m_SkillPoint            = 0;
	public	int				  m_ReFlushTimes          = 1000;
	public	int				  m_ReFlushCount          = 0;
	/**
	 * Five magic hot-key slots; only uni sprites have them set to -1 in the constructor, so other
	 * sprites start with 0 in each slot.
	 */
	public  byte[] 			  m_MagicHotKey           = new byte[5];
	public  short[] 		  m_MagicCoolDown         = new short[5];
	/**
	 * Pending cast: -1 means nothing queued. ShellMagic consumes it and sets it back to -1.
	 */
	public  byte 		  	  m_AccessMagicKey        = -1;
	/**
	 * Learned skills; for manual sprites ShellMagic looks up m_Skill[m_AccessMagicKey] to get the
	 * magic to cast.
	 */
	public  byte[] 			  m_Skill          		  = new byte[20];
	
	public  Vector 			  m_IngoreItemLv          = new Vector();
	public  int				  m_ReHpNeedTimes         = Define.FPS * 5;
	public  int				  m_ReHpCount          	  = 0;
	public  int				  m_ReHpOnceNeedFrames    = Define.FPS;
	public  int				  m_ReHpCountPerOnce      = 0;
	public  int[] 			  m_SkillLable     		  = null;
	public  int				  m_SkillIndex    		  = 0;
	public  int				  m_Skill_CD_Count		  = 0;
	public  int				  m_ActionDelay			  = 0;
	public  int				  m_XmoveCount			  = 0;
	public  int				  m_YmoveCount			  = 0;
	public  int				  m_ActionPoint			  = 0;
	
	/**
	 * Face animation to draw over the sprite, -1 for none. uface_frame counts draws, and each face
	 * frame is shown for three of them.
	 */
	public int	uface				= -1;
	public int	uface_frame			= 0;
	public int	uface_frameMax		= 0;
	public boolean uface_replay		= false;
	public boolean uface_start		= false;
	
	public int zeroMagicnum         = 0;
	/**
	 * Builds the stats table from the resource tables for propertyIndex, loads the matching
	 * animation file, places the sprite at (mapx, mapy) with animation aniNum, maps ctrlType to
	 * m_ControlType and copies the hurt delay into the hurt animations.
	 */
	public Sprite(SysManager global, int index, String name, int mapx, int mapy,
				  short aniNum, short speed, short propertyIndex,
				  String ctrlType, SpriteControl SprControl, 
				  String[][] command, String[][] action, boolean isUniAni, int flashTimes, int AniIndex)
	{
		m_Global = global;
		
		// A null or empty name from the property table keeps the name passed in; otherwise the
		// table's name is used.
		String pName = m_Global.m_ResManager.GetPropertyName(propertyIndex);
		
		int Aniindex = AniIndex;
		
		m_PropertyData = new int[global.m_ResManager.GetProperty(propertyIndex, PROPERTY_EXTRA).length][PROPERTY_LENGTH];
		
		// The first entry of the current-value table scales row 0, and the remaining entries
		// become m_SpecialProperty. For example, a table {3, a, b, c, d} gives a factor of 3 and
		// special values {a, b, c, d}.
		if(m_Global.m_ResManager.GetProperty(propertyIndex, PROPERTY_CUR) != null)
		{
			m_SpecialProperty = new int[m_Global.m_ResManager.GetProperty(propertyIndex,
					PROPERTY_CUR).length - 1];
			for(int i = 0; i < m_SpecialProperty.length; i++)
			{
				m_SpecialProperty[i] = m_Global.m_ResManager.GetProperty(propertyIndex,
						PROPERTY_CUR)[i + 1];
			}
		}
		
		// Only column 0 is seeded from the extra table. Rows 0 and 1 also start their current
		// column equal to that value; other rows keep 0 in every other column. For example,
		// extra[0] = 50 with factor 3 gives base and current 150.
		for(int i = 0; i < m_PropertyData.length; i++)
		{			
			m_PropertyData[i][0] = m_Global.m_ResManager.GetProperty(propertyIndex,
					PROPERTY_EXTRA)[i];
			if(i == 0)
			{
				if(m_Global.m_ResManager.GetProperty(propertyIndex,PROPERTY_CUR) != null)
				{
					m_PropertyData[i][0] *= m_Global.m_ResManager.GetProperty(propertyIndex,
							PROPERTY_CUR)[0];
				}
				m_PropertyData[i][PROPERTY_CUR] = m_PropertyData[i][0];
			}
			if(i == 1)
			{
				m_PropertyData[i][PROPERTY_CUR] = m_PropertyData[i][0];
			}
		}
		
		if(pName == null || pName == "" || pName.length() == 0)
		{
			m_Name = name;
		}
		else
		{
			m_Name = pName;
		}
		
		m_Index         = index;
		m_CurrentSpeed  = speed;
		m_IsUniAni      = isUniAni;
		m_PropertyIndex = propertyIndex;
		
		// Uni sprites load an .aas file; other sprites load an .sp3 file plus an image named by
		// SysManager.GetMappingSp2ToPng. Both are read from /animation/ by AniIndex.
		if(m_IsUniAni)
		{
			m_UniAniManager = new UniAniManager("/animation/" + Aniindex + ".aas");
			
			for(int i = 0; i < m_MagicHotKey.length; i++)
			{
				m_MagicHotKey[i] = -1;
			}
		}
		else
		{
			m_AniManager = new AniManager("/animation/" + Aniindex + ".sp3", "/animation/" + 
					SysManager.GetMappingSp2ToPng(String.valueOf(Aniindex)));
		}
		
		m_BornX = mapx;
		m_BornY = mapy;
		
		// Position and starting animation are applied through the manager created just above, so
		// these calls must come after it.
		SetSpriteXY(mapx, mapy);
		SetAnimation(aniNum);
		
		// Control strings map to fixed codes: manual 0, fight_1 to fight_4 give 1 to 4, still 5,
		// auto 6, serial 7. An unmatched string leaves 0, the same as manual. Only fight_3 gets
		// fifty skill-label slots set to -1.
		if(ctrlType.equals("manual"))
		{
			m_ControlType = 0;
		}
		else if(ctrlType.equals("fight_1"))
		{
			m_ControlType = 1;
		}
		else if(ctrlType.equals("fight_2"))
		{
			m_ControlType = 2;
		}
		else if(ctrlType.equals("fight_3"))
		{
			m_ControlType = 3;
			m_SkillLable = new int[50];
			for(int i = 0; i < m_SkillLable.length; i++)
			{
				m_SkillLable[i] = -1;
			}
		}
		else if(ctrlType.equals("fight_4"))
		{
			m_ControlType = 4;
		}
		else if(ctrlType.equals("auto"))
		{
			m_ControlType = 6;
		}
		else if(ctrlType.equals("still"))
		{
			m_ControlType = 5;
		}
		else if(ctrlType.equals("serial"))
		{
			m_ControlType = 7;
		}
		
		// A null controller leaves m_SpriteControl unset; UpdateControl calls through it.
		if(SprControl != null)
		{
			m_SpriteControl = SprControl;
		}
		
		m_Command = command;
		m_Action = action;
		m_ReFlushTimes = flashTimes;
		
		for(int i = 0; i < m_EquipItem.length; i++)
		{
			m_EquipItem[i] = -1;
		}
		
		// Writes this sprite's base hurt-delay value into action-data slot 1 of every frame of the
		// four hurt animations, so the hurt animation timing follows the property table.
		if(m_IsUniAni)
		{
			
			for(int i = 0; i < m_UniAniManager.getAniFrameQueue(Define.SPRITE_HURT_UP); i++)
			{
				m_UniAniManager.SetActionData(Define.SPRITE_HURT_UP, i, 1, (short)m_PropertyData[Define.PROPERTY_HURTDELAY][PROPERTY_BASE]);
			}
			
			for(int i = 0; i < m_UniAniManager.getAniFrameQueue(Define.SPRITE_HURT_RIGHT); i++)
			{
				m_UniAniManager.SetActionData(Define.SPRITE_HURT_RIGHT, i, 1, (short)m_PropertyData[Define.PROPERTY_HURTDELAY][PROPERTY_BASE]);
			}
			
			for(int i = 0; i < m_UniAniManager.getAniFrameQueue(Define.SPRITE_HURT_DOWN); i++)
			{
				m_UniAniManager.SetActionData(Define.SPRITE_HURT_DOWN, i, 1, (short)m_PropertyData[Define.PROPERTY_HURTDELAY][PROPERTY_BASE]);
			}
			
			for(int i = 0; i < m_UniAniManager.getAniFrameQueue(Define.SPRITE_HURT_LEFT); i++)
			{
				m_UniAniManager.SetActionData(Define.SPRITE_HURT_LEFT, i, 1, (short)m_PropertyData[Define.PROPERTY_HURTDELAY][PROPERTY_BASE]);
			}
		}
		else
		{
			for(int i = 0; i < m_AniManager.getAniFrameQueue(Define.SPRITE_HURT_UP); i++)
			{
				m_AniManager.SetActionData(Define.SPRITE_HURT_UP, i, 1, (short)m_PropertyData[Define.PROPERTY_HURTDELAY][PROPERTY_BASE]);
			}
			
			for(int i = 0; i < m_AniManager.getAniFrameQueue(Define.SPRITE_HURT_RIGHT); i++)
			{
				m_AniManager.SetActionData(Define.SPRITE_HURT_RIGHT, i, 1, (short)m_PropertyData[Define.PROPERTY_HURTDELAY][PROPERTY_BASE]);
			}
			
			for(int i = 0; i < m_AniManager.getAniFrameQueue(Define.SPRITE_HURT_DOWN); i++)
			{
				m_AniManager.SetActionData(Define.SPRITE_HURT_DOWN, i, 1, (short)m_PropertyData[Define.PROPERTY_HURTDELAY][PROPERTY_BASE]);
			}
			
			for(int i = 0; i < m_AniManager.getAniFrameQueue(Define.SPRITE_HURT_LEFT); i++)
			{
				m_AniManager.SetActionData(Define.SPRITE_HURT_LEFT, i, 1, (short)m_PropertyData[Define.PROPERTY_HURTDELAY][PROPERTY_BASE]);
			}
		}
	}
	
	/**
	 * Draws the animation at (x, y), then an HP bar for eligible fight sprites, then the face
	 * overlay. World positions are turned into drawing offsets by subtracting x and y.
	 */
	public void DrawSprite(Graphics g, int x, int y)
	{
		if(m_IsUniAni)
		{
			m_UniAniManager.DrawAnimation(g, x, y);
		}
		else
		{
			m_AniManager.DrawAnimation(g, x, y);
		}
		
		// The anchors for the HP bar and the face come from the last frame stored in the animation
		// file, not from the frame being shown.
		int framecount = 0;
		
		if(m_IsUniAni)
		{
			framecount = m_UniAniManager.GetBaseAnimate().GetFrameCount() - 1;
		}
		else
		{
			framecount = m_AniManager.GetFrameCount() - 1;
		}
		
		int sx = 0;
		int sy = 0;
		
		// Only fight-type sprites other than index 0 get an HP bar, taken from collide box 0 of
		// the file's last frame (the base animation's for uni sprites).
		if(m_Index != 0 && (m_ControlType == SpriteControl.FIGHT_1 || m_ControlType == SpriteControl.FIGHT_2 || 
				m_ControlType == SpriteControl.FIGHT_3 || m_ControlType == SpriteControl.FIGHT_4))
		{
			AniManager ani = m_IsUniAni ? m_UniAniManager.GetBaseAnimate() : m_AniManager;
			sx = ani.getCollidesX(framecount, 0) + ani.GetX() - x;
			sy = ani.getCollidesY(framecount, 0) + ani.GetY() - y;
			
			int sw = ani.getCollidesWidth(framecount, 0);
			int sh = ani.getCollidesHeight(framecount, 0);
			// The bar needs a maximum HP (base plus extra) above zero, since it is the divisor on
			// the next line.
			int curHP = GetPropertyValue(Define.PROPERTY_HP, true);
			int MaxHP = GetPropertyValue(Define.PROPERTY_HP, false);
			
			// The percentage is truncated before scaling. For example, current 30, max 120 and box
			// width 40 give 30*100/120 = 25, then 25*40/100 = 10 pixels of red.
			int hpBar = ((curHP * 100) / MaxHP) * sw / 100;
			
			// A red fill for remaining HP, a black outline at the box size, and a grey frame one
			// pixel larger on each side.
			g.setColor(0xff0000);
			g.fillRect(sx, sy, hpBar, sh);
			g.setColor(0x000000);
			g.drawRect(sx, sy, sw, sh);
			g.setColor(0xcecece);
			g.drawRect(sx - 1, sy - 1, sw + 2, sh + 2);
		}
		
		// Anchored at reference point 0 of the file's last frame; the shared UI_Scene.m_FaceAni is
		// switched to uface and drawn at the computed offset.
		if(uface > -1)
		{
			if(m_IsUniAni)
			{
				sx = m_UniAniManager.GetBaseAnimate().getRefrencePointX(framecount, 0) + m_UniAniManager.GetBaseAnimate().GetX();
				sy = m_UniAniManager.GetBaseAnimate().getRefrencePointY(framecount, 0) + m_UniAniManager.GetBaseAnimate().GetY();				
				
			}			
			else
			{
				sx = m_AniManager.getRefrencePointX(framecount, 0) + m_AniManager.GetX();
				sy = m_AniManager.getRefrencePointY(framecount, 0) + m_AniManager.GetY();
			}
			
			uface_start = false;
			uface_x = sx - x;
			uface_y = sy - y;
			
			UI_Scene.m_FaceAni.SetAnimation(uface);
			
			// Dividing by 3 holds each face frame for three draws.
			UI_Scene.m_FaceAni.SetStartFrame(uface_frame / 3);
			
			UI_Scene.m_FaceAni.DrawAnimation(g, -uface_x, -uface_y);
			
			// With uface_frameMax 4 the limit is 12: when replaying, the counter wraps to 0;
			// otherwise it stays at 11, so face frame 3 remains on screen.
			uface_frame++;
			uface_frame = (uface_frame >= uface_frameMax * 3) ? 
					(uface_replay) ? 0 : uface_frameMax * 3 - 1 : uface_frame;
		}
	}
	
	public void UpdateSetAniPlayTimes()
	{
		if(m_IsUniAni)
		{
			m_UniAniManager.UpdateSetAniPlayTimes();
		}
		else
		{
			m_AniManager.UpdateSetAniPlayTimes();
		}
	}
	
	/**
	 * Advances the active animation one step, then counts down invincibility, so SetInvincible's
	 * 180 lasts 180 calls.
	 */
	public void UpdateAnimation()
	{
		if(m_IsUniAni)
		{
			m_UniAniManager.Update();
		}
		else
		{
			m_AniManager.Update();
		}
		
		if(isInvincible)
		{
			m_Invinciblenum--;
			if(m_Invinciblenum <= 0)
			{
				isInvincible = false;
			}
		}
	}
	
	/**
	 * The controller receives this sprite's control code along with the sprite list and map block
	 * data.
	 */
	public void UpdateControl(Vector SprVec, byte[] mapblockindex)
	{
		m_SpriteControl.Update(m_ControlType, this, SprVec, mapblockindex);
	}
	
	/**
	 * Fills m_SprRectData with collide box num of the given frame in world coordinates (box offset
	 * plus layer position); frame -1 sets all four values to -1 as the "no box" marker.
	 */
	public void GetSpriteCollideData(int frame, int num)
	{
		if(frame == -1)
		{
		    m_SprRectData[0] = m_SprRectData[1] = m_SprRectData[2] = m_SprRectData[3] = -1;
		    return;
		}
		
		if(m_IsUniAni)
		{
		  m_SprRectData[0] = m_UniAniManager.GetBaseAnimate().getCollidesX(frame, num) + 
		  	m_UniAniManager.GetBaseAnimate().GetX();
		  m_SprRectData[1] = m_UniAniManager.GetBaseAnimate().getCollidesY(frame, num) + 
		    m_UniAniManager.GetBaseAnimate().GetY();
		  m_SprRectData[2] = m_UniAniManager.GetBaseAnimate().getCollidesWidth(frame, num);
		  m_SprRectData[3] = m_UniAniManager.GetBaseAnimate().getCollidesHeight(frame, num);
		}
		else
		{
		  m_SprRectData[0] = m_AniManager.getCollidesX(frame, num) + 
		  	m_AniManager.GetX();
		  m_SprRectData[1] = m_AniManager.getCollidesY(frame, num) + 
		    m_AniManager.GetY();
		  m_SprRectData[2] = m_AniManager.getCollidesWidth(frame, num);
		  m_SprRectData[3] = m_AniManager.getCollidesHeight(frame, num);
		}
	}
	
	/**
	 * Looks up a box by type. It first checks the file's last frame: no boxes there returns all
	 * -1. Type 0 takes box 1 of that frame. On non-uni sprites, types 1 and 3 take boxes 0 and 2.
	 * Type 5 searches that frame by type. Everything else searches the current sequence frame for
	 * a box whose type equals the argument.
	 */
	public int[] GetSpriteCollideData(int type)
	{
		int framecount = 0;
		int num = 0;
		
		if(m_IsUniAni)
		{
		  framecount = m_UniAniManager.GetBaseAnimate().GetFrameCount() - 1;
		  num = m_UniAniManager.GetBaseAnimate().getCollidesCount(framecount);
		}
		else
		{
		  framecount = m_AniManager.GetFrameCount() - 1;
		  num = m_AniManager.getCollidesCount(framecount);
		}
		
		if(num == 0)
		{
		  GetSpriteCollideData(-1, 0);
		  return m_SprRectData;
		}
		
		switch(type)
		{
		  case 0:
		  {
			  GetSpriteCollideData(framecount, 1);
			  return m_SprRectData;
		  }
		  case 1:
		  {
			  if(!m_IsUniAni)
			  {
				  GetSpriteCollideData(framecount, 0);
				  return m_SprRectData;
			  }
			  break;
		  }
		  case 3:
		  {
			  if(!m_IsUniAni)
			  {
				  GetSpriteCollideData(framecount, 2);
				  return m_SprRectData;
			  }
			  break;
		  }
		  // When no type-5 box is found on the last frame, control falls into default and then
		  // into the current-frame search below.
		  case 5:
		  {
			  if(m_IsUniAni)
			  {
				  for(int i = 0; i < m_UniAniManager.GetBaseAnimate().getCollidesCount(framecount); i++)
				  {
				    if(m_UniAniManager.GetBaseAnimate().getCollidesType(framecount, i) == type)
				    {
				      GetSpriteCollideData(framecount, i);
				      return m_SprRectData;
				    }
				  }
			  }
			  else
			  {
				  for(int i = 0; i < m_AniManager.getCollidesCount(framecount); i++)
				  {
				    if(m_AniManager.getCollidesType(framecount, i) == type)
				    {
				      GetSpriteCollideData(framecount, i);
				      return m_SprRectData;
				    }
				  }
			  }
		  }
		  default:
	      {
			  break;
		  }
		}
		
		if(m_IsUniAni)
		{
		  framecount = m_UniAniManager.GetBaseAnimate().getSequenceFrame();
		  for(int i = 0; i < m_UniAniManager.GetBaseAnimate().getCollidesCount(framecount); i++)
		  {
		    if(m_UniAniManager.GetBaseAnimate().getCollidesType(framecount, i) == type)
		    {
		      GetSpriteCollideData(framecount, i);
		      return m_SprRectData;
		    }
		  }
		}
		else
		{
		  framecount = m_AniManager.getSequenceFrame();
		  for(int i = 0; i < m_AniManager.getCollidesCount(framecount); i++)
		  {
		    if(m_AniManager.getCollidesType(framecount, i) == type)
		    {
		      GetSpriteCollideData(framecount, i);
		      return m_SprRectData;
		    }
		  }
		}

		// No box of the requested type on the current frame gives the -1 marker in all four slots.
		m_SprRectData[0] = 
		m_SprRectData[1] = 
		m_SprRectData[2] = 
		m_SprRectData[3] = -1;
		
		return m_SprRectData;
	}
	
	/**
	 * Uni sprites report the position their manager computes; other sprites use the current
	 * frame's rectangle offset plus the sprite position, truncated to short.
	 */
	public short GetSpriteLeftPos()
	{
		if(m_IsUniAni)
		{
		  return m_UniAniManager.GetFactX();
		}
		else
		{
		  return (short)(m_AniManager.getFrameX(m_AniManager.getSequenceFrame()) + m_AniManager.GetX());
		}
	}
	
	/**
	 * isOne makes non-uni sprites measure frame 1 instead of the current frame; uni sprites ignore
	 * it. The same applies to GetSpriteHeight.
	 */
	public short GetSpriteTopPos(boolean isOne)
	{
		if(m_IsUniAni)
		{
		  return m_UniAniManager.GetFactY();
		}
		else
		{
		  return (short)(m_AniManager.getFrameY(isOne ? 1 : m_AniManager.getSequenceFrame()) +m_AniManager.GetY());
		}
	}
	
	public short GetSpriteWidth()
	{
		if(m_IsUniAni)
		{
		  return m_UniAniManager.GetFactWidth();
		}
		else
		{
		  return m_AniManager.getFrameWidth(m_AniManager.getSequenceFrame());
		}
	}
	
	public short GetSpriteHeight(boolean isOne)
	{
		if(m_IsUniAni)
		{
		  return m_UniAniManager.GetFactHeight();
		}
		else
		{
		  return m_AniManager.getFrameHeight(isOne ? 1 : m_AniManager.getSequenceFrame());
		}
	}
	
	public short GetSpriteX()
	{
		return (m_IsUniAni) ? m_UniAniManager.GetX() : (short)m_AniManager.GetX();
	}
	
	public short GetSpriteY()
	{
		return (m_IsUniAni) ? m_UniAniManager.GetY() : (short)m_AniManager.GetY();
	}
	
	public short GetSpriteCurAniFrameCount(int ani)
	{
		return (m_IsUniAni) ? (short)m_UniAniManager.GetBaseAnimate().getAniFrameCount(ani) 
				: (short)m_AniManager.getAniFrameCount(ani);
	}
	
	public short GetSpriteCurAni()
	{
		return (m_IsUniAni) ? m_UniAniManager.GetCurrentAni() : m_AniManager.getCurrentAni();
	}
	
	public short GetSpriteCurFrameIndex()
	{
		return (m_IsUniAni) ? m_UniAniManager.GetBaseAnimate().getSequenceFrame() : 
			m_AniManager.getSequenceFrame();
	}
	
	public short GetCurFrame()
	{
		return (m_IsUniAni) ? m_UniAniManager.GetBaseAnimate().getCurrentFrame() : 
			m_AniManager.getCurrentFrame();
	}
	
	public boolean GetSpriteAniPlayComplated()
	{
		return (m_IsUniAni) ? m_UniAniManager.GetAniPlayComplated() : 
			m_AniManager.GetAniPlayComplated();
	}
	
	/**
	 * prevani is passed through to the manager; ShellMagic and AttackEstimate pass 1 with
	 * right-facing animations and 3 with left-facing ones.
	 */
	public void SetSpriteAniPlayTimes(int ani, int times, int prevani)
	{
		if(m_IsUniAni)
		{
		  m_UniAniManager.SetWhitchAniPlayTimes(ani, times, prevani);
		}
		else
		{
		  m_AniManager.SetWhitchAniPlayTimes(ani, times, prevani);
		}
	}
	
	public void SetSpriteXY(int x, int y)
	{
		if(m_IsUniAni)
		{
		  m_UniAniManager.SetPostion(x, y);
		}
		else
		{
		  m_AniManager.SetPostion(x, y);
		}
	}
	
	public void SpriteMove(int x, int y)
	{
		if(m_IsUniAni)
		{
		  m_UniAniManager.Move(x, y);
		}
		else
		{
		  m_AniManager.Move(x, y);
		}
	}
	
	/**
	 * m_CurrentAni is kept so SetSubAni can reapply the same animation after a sub-animation swap.
	 */
	public void SetAnimation(int aniIndex)
	{
		m_CurrentAni = aniIndex;
		
		if(m_IsUniAni)
		{
		  m_UniAniManager.SetAnimation(aniIndex);
		}
		else
		{
		  m_AniManager.SetAnimation(aniIndex);
		}
	}
	
	/**
	 * Returns false at Define.MAXLEVEL without any change. Otherwise it applies one growth row,
	 * refills HP and MP to their new maxima, adds skill points and starts the level-up effect at
	 * the sprite.
	 */
	public boolean LevelUp()
	{
		if(m_PropertyData[Define.PROPERTY_LEVEL][PROPERTY_BASE] >= Define.MAXLEVEL)
		{
			return false;
		}
		
		((UI_Scene)m_Global.m_UIManager.GetUI(Define.UI_SCENE)).CheckAchievement(Define.ACHIEVEMENT_LEVEL, 1);
		
		// The growth row is fetched with the level before the increment, so the row for level L
		// holds the gains for L to L+1.
		int[] data = m_Global.m_ResManager.GetLvUpData(m_PropertyData[Define.PROPERTY_LEVEL][PROPERTY_BASE]);
		
		m_PropertyData[Define.PROPERTY_LEVEL][PROPERTY_BASE]++;
		m_PropertyData[Define.PROPERTY_ACT][PROPERTY_BASE] += data[Define.LVUP_ACT];
		m_PropertyData[Define.PROPERTY_CRIT][PROPERTY_BASE] += data[Define.LVUP_CRIT];
		m_PropertyData[Define.PROPERTY_DEF][PROPERTY_BASE] += data[Define.LVUP_DEF];
		m_PropertyData[Define.PROPERTY_HEDGE][PROPERTY_BASE] += data[Define.LVUP_HEDGE];
		m_PropertyData[Define.PROPERTY_HITTING][PROPERTY_BASE] += data[Define.LVUP_HITTING];
		m_PropertyData[Define.PROPERTY_HP][PROPERTY_BASE] += data[Define.LVUP_HP];
		// Current HP becomes the full maximum including equipment extras; MP is handled the same
		// way two lines down.
		m_PropertyData[Define.PROPERTY_HP][PROPERTY_CUR]  = GetPropertyValue(Define.PROPERTY_HP, false);
		m_PropertyData[Define.PROPERTY_MP][PROPERTY_BASE] += data[Define.LVUP_MP];
		m_PropertyData[Define.PROPERTY_MP][PROPERTY_CUR]  = GetPropertyValue(Define.PROPERTY_MP, false);
		m_SkillPoint         += data[Define.LVUP_SKILLPOINT];
		
		((UI_Scene)m_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_ActorLvUp = true;
		((UI_Scene)m_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_LvUpEffect.SetWhitchAniPlayTimes(0, 1, 0);
		((UI_Scene)m_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_LvUpEffect.SetPostion(GetSpriteX(), GetSpriteY());
		
		return true;
	}
	
	/**
	 * Rebuilds column 0 from the tables as the constructor does, then replays growth rows until
	 * the level reaches num. Columns 1 and 2 of other rows keep their values, so equipment extras
	 * survive. A num at or below the seeded level applies no growth.
	 */
	public void setLevel(int num)
	{
		for(int i = 0; i < m_PropertyData.length; i++)
		{	
			// Row 8 is skipped, so its column 0 keeps the value it had before the call.
			if(i == 8)
			{
				continue;
			}
			m_PropertyData[i][0] = m_Global.m_ResManager.GetProperty(m_PropertyIndex,
					PROPERTY_EXTRA)[i];
			if(i == 0)
			{
				if(m_Global.m_ResManager.GetProperty(m_PropertyIndex,PROPERTY_CUR) != null)
				{
					m_PropertyData[i][0] *= m_Global.m_ResManager.GetProperty(m_PropertyIndex,
							PROPERTY_CUR)[0];
				}
				m_PropertyData[i][PROPERTY_CUR] = m_PropertyData[i][0];
			}
			if(i == 1)
			{
				m_PropertyData[i][PROPERTY_CUR] = m_PropertyData[i][0];
			}
		}
		
		// Skill points are recomputed from zero by the replay loop below; unlike LevelUp, this
		// path starts no UI effect or achievement check.
		m_SkillPoint = 0;
		
		while(m_PropertyData[Define.PROPERTY_LEVEL][PROPERTY_BASE] < num)
		{
		    int[] data = m_Global.m_ResManager.GetLvUpData(m_PropertyData[Define.PROPERTY_LEVEL][PROPERTY_BASE]);
		
		    m_PropertyData[Define.PROPERTY_LEVEL][PROPERTY_BASE]++;
		    m_PropertyData[Define.PROPERTY_ACT][PROPERTY_BASE] += data[Define.LVUP_ACT];
		    m_PropertyData[Define.PROPERTY_CRIT][PROPERTY_BASE] += data[Define.LVUP_CRIT];
		    m_PropertyData[Define.PROPERTY_DEF][PROPERTY_BASE] += data[Define.LVUP_DEF];
		    m_PropertyData[Define.PROPERTY_HEDGE][PROPERTY_BASE] += data[Define.LVUP_HEDGE];
		    m_PropertyData[Define.PROPERTY_HITTING][PROPERTY_BASE] += data[Define.LVUP_HITTING];
		    m_PropertyData[Define.PROPERTY_HP][PROPERTY_BASE] += data[Define.LVUP_HP];
		    m_PropertyData[Define.PROPERTY_HP][PROPERTY_CUR]  = GetPropertyValue(Define.PROPERTY_HP, false);
		    m_PropertyData[Define.PROPERTY_MP][PROPERTY_BASE] += data[Define.LVUP_MP];
		    m_PropertyData[Define.PROPERTY_MP][PROPERTY_CUR]  = GetPropertyValue(Define.PROPERTY_MP, false);
		    m_SkillPoint         += data[Define.LVUP_SKILLPOINT];
		}
	}
	
	/**
	 * When ResManager.SetItemCount returns false, the index is added to GoodsBag unless it is
	 * already there, so the bag lists each index at most once. The quest check runs in either case
	 * with the raw count.
	 */
	public void SetGoods(int index, int count, boolean isadd)
	{
		boolean ishave = false;
		
		if(m_Global.m_ResManager.SetItemCount(index, count, isadd) == false)
		{
			for(int i = 0; i < GoodsBag.size(); i++)
			{
				if(((Integer)GoodsBag.elementAt(i)).intValue() == index)
				{
					ishave = true;
					break;
				}
			}
			
			if(ishave == false)
			{
				GoodsBag.addElement(new Integer(index));
			}
		}
		
		((UI_Scene)m_Global.m_UIManager.GetUI(Define.UI_SCENE)).CheckQuest(this, 
				-1, index, count);
	}
	
	/**
	 * Adds the item's combat stats to the base column permanently. Drug-type items add to current
	 * HP and MP; other types raise base HP and MP. Current values are then capped at their maxima,
	 * and the item count drops by one. It returns true on every path.
	 */
	public boolean UseItem(int index)
	{
		short[] data = m_Global.m_ResManager.GetItem(index, 1);
		
		m_PropertyData[Define.PROPERTY_ACT][PROPERTY_BASE] += data[Define.ITEM_ACT];
		m_PropertyData[Define.PROPERTY_CRIT][PROPERTY_BASE] += data[Define.ITEM_CRIT];
		m_PropertyData[Define.PROPERTY_DEF][PROPERTY_BASE] += data[Define.ITEM_DEF];
		m_PropertyData[Define.PROPERTY_HEDGE][PROPERTY_BASE] += data[Define.ITEM_HEDGE];
		m_PropertyData[Define.PROPERTY_HITTING][PROPERTY_BASE] += data[Define.ITEM_HITTING];
		
		if(data[Define.ITEM_TYPE] == Define.ITEMTYPE_DRUG)
		{
			m_PropertyData[Define.PROPERTY_HP][PROPERTY_CUR] += data[Define.ITEM_HP];
			m_PropertyData[Define.PROPERTY_MP][PROPERTY_CUR] += data[Define.ITEM_MP];
		}
		else
		{
			m_PropertyData[Define.PROPERTY_HP][PROPERTY_BASE] += data[Define.ITEM_HP];
			m_PropertyData[Define.PROPERTY_MP][PROPERTY_BASE] += data[Define.ITEM_MP];
		}
		
		// For example, max HP 100 and current 90 plus a drug worth 30 gives 120, which is cut back
		// to 100. Only the upper bound is enforced here.
		if(m_PropertyData[Define.PROPERTY_HP][PROPERTY_CUR] > GetPropertyValue(Define.PROPERTY_HP, false))
		{
			m_PropertyData[Define.PROPERTY_HP][PROPERTY_CUR] = GetPropertyValue(Define.PROPERTY_HP, false);
		}
		if(m_PropertyData[Define.PROPERTY_MP][PROPERTY_CUR] > GetPropertyValue(Define.PROPERTY_MP, false))
		{
			m_PropertyData[Define.PROPERTY_MP][PROPERTY_CUR] = GetPropertyValue(Define.PROPERTY_MP, false);
		}
		
		m_Global.m_ResManager.SetItemCount(index, -1, true);
		
		return true;
	}
	
	/**
	 * A negative index unequips item -index from its type's slot; zero or positive equips that
	 * item. It returns true for an unequip or when an occupied slot was replaced, and false when
	 * the item went into an empty slot.
	 */
	public boolean EquipItem(int index)
	{
		short[] data;
		short[] prevdata;
		
		boolean state;
		if(index < 0)
		{
			// The slot is found from the item's type, and the bonuses subtracted are those of
			// whatever item currently sits in that slot.
			data = m_Global.m_ResManager.GetItem(-index, 1);
			if(m_EquipItem[data[Define.ITEM_TYPE]] != -1)
			{
				prevdata = m_Global.m_ResManager.GetItem(m_EquipItem[data[Define.ITEM_TYPE]], 1);
				m_PropertyData[Define.PROPERTY_ACT][PROPERTY_EXTRA] -= prevdata[Define.ITEM_ACT];
				m_PropertyData[Define.PROPERTY_CRIT][PROPERTY_EXTRA] -= prevdata[Define.ITEM_CRIT];
				m_PropertyData[Define.PROPERTY_DEF][PROPERTY_EXTRA] -= prevdata[Define.ITEM_DEF];
				m_PropertyData[Define.PROPERTY_HEDGE][PROPERTY_EXTRA] -= prevdata[Define.ITEM_HEDGE];
				m_PropertyData[Define.PROPERTY_HITTING][PROPERTY_EXTRA] -= prevdata[Define.ITEM_HITTING];
				m_PropertyData[Define.PROPERTY_HP][PROPERTY_EXTRA] -= prevdata[Define.ITEM_HP];
				m_PropertyData[Define.PROPERTY_MP][PROPERTY_EXTRA] -= prevdata[Define.ITEM_MP];
				
				if(m_Global.m_ResManager.GetItem(m_EquipItem[data[Define.ITEM_TYPE]], 2) != null)
				{
					prevdata = null;
					prevdata = m_Global.m_ResManager.GetItem(m_EquipItem[data[Define.ITEM_TYPE]], 2);
					m_SpecialProperty[2] -= prevdata[2];
					m_SpecialProperty[3] -= prevdata[3];
					m_SpecialProperty[0] -= prevdata[0];
					m_SpecialProperty[1] -= prevdata[1];
				}
			}
			// The item returns to the bag: its count rises by one if its index is already listed,
			// otherwise SetGoods adds it.
			if(isNoUpItem)
			{
				boolean hasitem = false;
				for(int i = 0; i < GoodsBag.size(); i++)
				{
					if(((Integer)GoodsBag.elementAt(i)).intValue() == -index)
					{
						m_Global.m_ResManager.SetItemCount(-index, 1, true);
						hasitem = true;
						break;
					}
				}
				if(hasitem == false)
				{
					SetGoods(-index, 1, false);
				}
			}
			m_EquipItem[data[Define.ITEM_TYPE]] = -1;
			isNoUpItem = true;
			state = true;
		}
		else
		{
			data = m_Global.m_ResManager.GetItem(index, 1);
			
			state = false;
			if(m_EquipItem[data[Define.ITEM_TYPE]] != -1)
			{
				prevdata = m_Global.m_ResManager.GetItem(m_EquipItem[data[Define.ITEM_TYPE]], 1);
				m_PropertyData[Define.PROPERTY_ACT][PROPERTY_EXTRA] -= prevdata[Define.ITEM_ACT];
				m_PropertyData[Define.PROPERTY_CRIT][PROPERTY_EXTRA] -= prevdata[Define.ITEM_CRIT];
				m_PropertyData[Define.PROPERTY_DEF][PROPERTY_EXTRA] -= prevdata[Define.ITEM_DEF];
				m_PropertyData[Define.PROPERTY_HEDGE][PROPERTY_EXTRA] -= prevdata[Define.ITEM_HEDGE];
				m_PropertyData[Define.PROPERTY_HITTING][PROPERTY_EXTRA] -= prevdata[Define.ITEM_HITTING];
				m_PropertyData[Define.PROPERTY_HP][PROPERTY_EXTRA] -= prevdata[Define.ITEM_HP];
				m_PropertyData[Define.PROPERTY_MP][PROPERTY_EXTRA] -= prevdata[Define.ITEM_MP];
				
				if(m_Global.m_ResManager.GetItem(m_EquipItem[data[Define.ITEM_TYPE]], 2) != null)
				{
					prevdata = null;
					prevdata = m_Global.m_ResManager.GetItem(m_EquipItem[data[Define.ITEM_TYPE]], 2);
					m_SpecialProperty[2] -= prevdata[2];
					m_SpecialProperty[3] -= prevdata[3];
					m_SpecialProperty[0] -= prevdata[0];
					m_SpecialProperty[1] -= prevdata[1];
				}
				
				// The displaced item goes back to the bag only while isNoUpItem is set, using the
				// same count-or-add rule as above.
				if(isNoUpItem)
				{
				    boolean hasitem = false;
				    for(int i = 0; i < GoodsBag.size(); i++)
				    {
					    if(((Integer)GoodsBag.elementAt(i)).intValue() == 
					    		m_EquipItem[data[Define.ITEM_TYPE]])
					    {
						    m_Global.m_ResManager.SetItemCount(m_EquipItem[data[Define.ITEM_TYPE]], 1, true);
						    hasitem = true;
						    break;
					    }
				    }
				    if(hasitem == false)
				    {
					    SetGoods(m_EquipItem[data[Define.ITEM_TYPE]], 1, false);
				    }
				}
				
				state = true;
			}
			
			// Equipment bonuses go into the extra column, so the maximum from GetPropertyValue
			// includes them while the base stays intact, and ReleaseItem can subtract exactly what
			// was added.
			m_PropertyData[Define.PROPERTY_ACT][PROPERTY_EXTRA] += data[Define.ITEM_ACT];
			m_PropertyData[Define.PROPERTY_CRIT][PROPERTY_EXTRA] += data[Define.ITEM_CRIT];
			m_PropertyData[Define.PROPERTY_DEF][PROPERTY_EXTRA] += data[Define.ITEM_DEF];
			m_PropertyData[Define.PROPERTY_HEDGE][PROPERTY_EXTRA] += data[Define.ITEM_HEDGE];
			m_PropertyData[Define.PROPERTY_HITTING][PROPERTY_EXTRA] += data[Define.ITEM_HITTING];
			m_PropertyData[Define.PROPERTY_HP][PROPERTY_EXTRA] += data[Define.ITEM_HP];
			m_PropertyData[Define.PROPERTY_MP][PROPERTY_EXTRA] += data[Define.ITEM_MP];
			
			if(m_Global.m_ResManager.GetItem(index, 2) != null)
			{
				short[] data2 = m_Global.m_ResManager.GetItem(index, 2);
				m_SpecialProperty[2] += data2[2];
				m_SpecialProperty[3] += data2[3];
				m_SpecialProperty[0] += data2[0];
				m_SpecialProperty[1] += data2[1];
			}
			
			// Capping runs after the swap, so replacing an item that gave more HP or MP lowers
			// current values to the new maximum.
			if(m_PropertyData[Define.PROPERTY_HP][PROPERTY_CUR] > GetPropertyValue(Define.PROPERTY_HP, false))
			{
				m_PropertyData[Define.PROPERTY_HP][PROPERTY_CUR] = GetPropertyValue(Define.PROPERTY_HP, false);
			}
			
			if(m_PropertyData[Define.PROPERTY_MP][PROPERTY_CUR] > GetPropertyValue(Define.PROPERTY_MP, false))
			{
				m_PropertyData[Define.PROPERTY_MP][PROPERTY_CUR] = GetPropertyValue(Define.PROPERTY_MP, false);
			}
			
			// The previous weapon's sp3 index must be read before the slot is overwritten at the
			// end of this branch; "-1" is passed as the old name when the slot was empty.
			// SetSubAni has an effect only on uni sprites.
			if(data[Define.ITEM_TYPE] == Define.ITEMTYPE_WEAPON)
			{
				int prevsp3 = -1;
				if(m_EquipItem[data[Define.ITEM_TYPE]] != -1)
				{
					prevsp3 = GetItem(m_EquipItem[data[Define.ITEM_TYPE]], 1)[Define.ITEM_SP3INDEX];
				}
				int sp3 = m_Global.m_ResManager.GetItem(index, 1)[Define.ITEM_SP3INDEX];
				m_ChangeWeaponIndex = sp3;
				SetSubAni(prevsp3 + "", sp3 + "");
			}
			
			m_EquipItem[data[Define.ITEM_TYPE]] = index;
			
			isNoUpItem = true;
		}
		
		return state;
	}
	
	/**
	 * Takes an item type (slot index), not an item index. It removes that slot's bonuses, caps
	 * current HP and MP, and returns the item to the bag regardless of isNoUpItem. It returns
	 * false when the slot is empty.
	 */
	public boolean ReleaseItem(int index)
	{
		if(m_EquipItem[index] != -1)
		{
			short[] data = m_Global.m_ResManager.GetItem(m_EquipItem[index], 1);
			if(m_Global.m_ResManager.GetItem(m_EquipItem[index], 2) != null)
			{
				short[] prevdata;
				
				prevdata = m_Global.m_ResManager.GetItem(m_EquipItem[index], 2);
				m_SpecialProperty[2] -= prevdata[2];
				m_SpecialProperty[3] -= prevdata[3];
				m_SpecialProperty[0] -= prevdata[0];
				m_SpecialProperty[1] -= prevdata[1];
			}
			
			m_PropertyData[Define.PROPERTY_ACT][PROPERTY_EXTRA] -= data[Define.ITEM_ACT];
			m_PropertyData[Define.PROPERTY_CRIT][PROPERTY_EXTRA] -= data[Define.ITEM_CRIT];
			m_PropertyData[Define.PROPERTY_DEF][PROPERTY_EXTRA] -= data[Define.ITEM_DEF];
			m_PropertyData[Define.PROPERTY_HEDGE][PROPERTY_EXTRA] -= data[Define.ITEM_HEDGE];
			m_PropertyData[Define.PROPERTY_HITTING][PROPERTY_EXTRA] -= data[Define.ITEM_HITTING];
			m_PropertyData[Define.PROPERTY_HP][PROPERTY_EXTRA] -= data[Define.ITEM_HP];
			m_PropertyData[Define.PROPERTY_MP][PROPERTY_EXTRA] -= data[Define.ITEM_MP];
			
			if(m_PropertyData[Define.PROPERTY_HP][PROPERTY_CUR] > GetPropertyValue(Define.PROPERTY_HP, false))
			{
				m_PropertyData[Define.PROPERTY_HP][PROPERTY_CUR] = GetPropertyValue(Define.PROPERTY_HP, false);
			}
			if(m_PropertyData[Define.PROPERTY_MP][PROPERTY_CUR] > GetPropertyValue(Define.PROPERTY_MP, false))
			{
				m_PropertyData[Define.PROPERTY_MP][PROPERTY_CUR] = GetPropertyValue(Define.PROPERTY_MP, false);
			}
			
			boolean hasitem = false;
			
			for(int i = 0; i < GoodsBag.size(); i++)
			{
				if(((Integer)GoodsBag.elementAt(i)).intValue() == 
					m_EquipItem[index])
				{
					m_Global.m_ResManager.SetItemCount(m_EquipItem[index], 1, true);
					hasitem = true;
					break;
				}
			}
			if(hasitem == false)
			{
				SetGoods(m_EquipItem[index], 1, false);
			}
			
			m_EquipItem[index] = -1;
			
			// Removing a weapon clears m_ChangeWeaponIndex and swaps the weapon's sub-animation
			// back to "1".
			if(index == Define.ITEMTYPE_WEAPON)
			{
				m_ChangeWeaponIndex = -1;
				SetSubAni(data[Define.ITEM_SP3INDEX] + "", 1 + "");
			}
			return true;
		}
		return false;
	}
	
	public short[] GetItem(int index, int dindex)
	{
		return m_Global.m_ResManager.GetItem(index, dindex);
	}
	
	/**
	 * Drops the arrays and the SysManager reference and releases the animation manager; the sprite
	 * cannot be drawn, updated or saved afterwards.
	 */
	public void Release()
	{
		m_PropertyData = null;
		m_AttackCombo = null;
		m_SprRectData = null;
		m_Global = null;
        GoodsBag.removeAllElements();
        GoodsBag = null;
        m_EquipItem = null;
        m_SprPointData = null;
        m_SkillLable = null;
        m_FormulaValue = null;
        m_Skill =  null;
        m_MagicCoolDown = null;
        m_IngoreItemLv.removeAllElements();
		if(m_IsUniAni)
		{
		  m_UniAniManager.Release();
		}
		else
		{
		  m_AniManager.Release();
		}
	}
	
	/**
	 * Decides whether the sprite may be where it is given a blocking rect (x, y, w, h).
	 * isIngoreBlock allows everything. A rect that misses the current frame's bounds is allowed.
	 * Otherwise collide box 1 of the file's last frame decides, and an overlap returns false.
	 */
	public boolean CanMove(int x, int y, int w, int h)
	{
		if(isIngoreBlock)
		{
			return true;
		}
		
		int sx;
		int sy;
		int sw;
		int sh;
		int framecount;
		
		if(m_IsUniAni)
		{
			// Uni sprites raise UI_Scene.isTriggerRect on every check that gets past
			// isIngoreBlock.
			UI_Scene.isTriggerRect = true;
			
			framecount = m_UniAniManager.GetBaseAnimate().getSequenceFrame();
			
			sx = m_UniAniManager.GetBaseAnimate().getFrameX(framecount) + m_UniAniManager.GetBaseAnimate().GetX();
			sy = m_UniAniManager.GetBaseAnimate().getFrameY(framecount) + m_UniAniManager.GetBaseAnimate().GetY();
			sw = m_UniAniManager.GetBaseAnimate().getFrameWidth(framecount);
			sh = m_UniAniManager.GetBaseAnimate().getFrameHeight(framecount);
			
			if(ToolsManager.InsertRect(x, y, w, h, sx, sy, sw, sh) == false)
			{
			  return true;
			}
		  
			framecount = m_UniAniManager.GetBaseAnimate().GetFrameCount() - 1;
		  
			sx = m_UniAniManager.GetBaseAnimate().getCollidesX(framecount, 1) + m_UniAniManager.GetBaseAnimate().GetX();
			sy = m_UniAniManager.GetBaseAnimate().getCollidesY(framecount, 1) + m_UniAniManager.GetBaseAnimate().GetY();
			sw = m_UniAniManager.GetBaseAnimate().getCollidesWidth(framecount, 1);
			sh = m_UniAniManager.GetBaseAnimate().getCollidesHeight(framecount, 1);
		  
			if(ToolsManager.InsertRect(x, y, w, h, sx, sy, sw, sh))
			{
				// push the sprite back out of the blocking rect along its moving axis
				switch(m_CurrentTurn)
				{
				  case Define.SPRITE_WALK_UP:
				  case Define.SPRITE_WALK_DOWN:
				  {
					  // The step is across the walking direction: vertical walkers shift on x and
					  // horizontal walkers on y, by one speed unit toward whichever edge of the
					  // block the box sticks out of. Other turns fall through and the move is
					  // allowed.
					  if(sx < x)
					  {
						  m_UniAniManager.Move(-m_CurrentSpeed, 0);
					  }
					  else if((sx + sw) > (x + w))
					  {
						  m_UniAniManager.Move(m_CurrentSpeed, 0);
					  }
					  return false;
				  }
				  case Define.SPRITE_WALK_RIGHT:
				  case Define.SPRITE_WALK_LEFT:
				  {
					  if(sy < y)
					  {
						  m_UniAniManager.Move(0, -m_CurrentSpeed);
					  }
					  else if((sy + sh) > (y + h))
					  {
						  m_UniAniManager.Move(0, m_CurrentSpeed);
					  }
					  return false;
				  }
				  default:
				  {
					  break;
				  }
				}
			}
		}
		else
		{	
			framecount = m_AniManager.getSequenceFrame();
			
			sx = m_AniManager.getFrameX(framecount) + m_AniManager.GetX();
			sy = m_AniManager.getFrameY(framecount) + m_AniManager.GetY();
			sw = m_AniManager.getFrameWidth(framecount);
			sh = m_AniManager.getFrameHeight(framecount);
			
			if(ToolsManager.InsertRect(x, y, w, h, sx, sy, sw, sh) == false)
			{
			  return true;
			}
		  
			framecount = m_AniManager.GetFrameCount() - 1;
		  
			sx = m_AniManager.getCollidesX(framecount, 1) + m_AniManager.GetX();
			sy = m_AniManager.getCollidesY(framecount, 1) + m_AniManager.GetY();
			sw = m_AniManager.getCollidesWidth(framecount, 1);
			sh = m_AniManager.getCollidesHeight(framecount, 1);
		  
			if(ToolsManager.InsertRect(x, y, w, h, sx, sy, sw, sh))
			{
			  return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Casts the queued magic, if any. It picks a facing (1 right, 3 left, 0 otherwise), plays the
	 * cast animation, queues a Magic for spell and full-screen types, and finally clears the queue
	 * for every control type.
	 */
	public void ShellMagic(Vector MagicVec)
	{
		if(m_AccessMagicKey == -1)
		{
			return;
		}
		
		int turn = 0;
		
		// Facing is taken from the current attack animation first, then from the animation index
		// modulo 4. For example, animation 7 gives 3, so the sprite faces left.
		for(int m = 0; m < m_AttackCombo.length; m++)
		{
			if(GetSpriteCurAni() == Define.SPRITE_ATTACK_RIGHT[m])
			{
				turn = 1;
				break;
			}
			else if(GetSpriteCurAni() == Define.SPRITE_ATTACK_LEFT[m]) 
			{
				turn = 3;
				break;
			}
		}
		if(turn == 0)
		{
			if(GetSpriteCurAni() % 4 == 1) 
			{
				turn = 1;
			}
			if(GetSpriteCurAni() % 4 == 3) 
			{
				turn = 3;
			}
		}
		
		if(m_ControlType == SpriteControl.MANUAL)
		{
			// Manual sprites treat the key as a slot in m_Skill; the FIGHT_3 branch below uses the
			// key itself as the magic index.
			ResManager.MagicData magicdata = m_Global.m_ResManager.GetMagic(m_Skill[m_AccessMagicKey]);
			if(magicdata.m_magictype == Define.MAGICTYPE_MAGIC)
			{
				// Any facing other than 1, including 0, plays the left spell animation.
				if(turn == 1)
				{
					SetSpriteAniPlayTimes(Define.SPRITE_SPELL_RIGHT, 1, 1);
				}
				else
				{
					SetSpriteAniPlayTimes(Define.SPRITE_SPELL_LEFT, 1, 3);
				}
				
				// The first Magic argument is 1 for the sprite at index 0 and 0 for all others.
				MagicVec.addElement(new Magic((m_Index == 0) ? 1 : 0, turn, GetSpriteX(), GetSpriteY(), this, magicdata,
					   m_Global.m_MapManager));
			}
			else if(magicdata.m_magictype == Define.MAGICYTPE_KONGFU)
			{
				if(turn == 1)
				{
					SetSpriteAniPlayTimes(magicdata.m_UseActorAniRight, 1, 1);
				}
				else
				{
					SetSpriteAniPlayTimes(magicdata.m_UseActorAniLeft, 1, 3);
				}
				
				// Kongfu magic creates no Magic object; it plays the magic's own actor animation
				// and sets isKongFu, which AttackEstimate uses to suppress the target's hurt
				// reaction.
				isKongFu = true;
			}
			else if(magicdata.m_magictype == Define.MAGICYTPE_FULLSCREEN)
			{
				if(turn == 1)
				{
					SetSpriteAniPlayTimes(Define.SPRITE_SPELL_RIGHT, 1, 1);
				}
				else
				{
					SetSpriteAniPlayTimes(Define.SPRITE_SPELL_LEFT, 1, 3);
				}
				
				// Full-screen magic is centred on the current view rather than on the sprite.
				MagicVec.addElement(new Magic((m_Index == 0) ? 1 : 0, turn, m_Global.m_MapManager.GetViewX() +
						Define.SCREEN_WIDTH / 2, m_Global.m_MapManager.GetViewY() + Define.SCREEN_HEIGHT / 2, this, magicdata,
					   m_Global.m_MapManager));
			}
		}
		else
		if(m_ControlType == SpriteControl.FIGHT_3)
		{
			ResManager.MagicData magicdata = m_Global.m_ResManager.GetMagic(m_AccessMagicKey);
			MagicVec.addElement(new Magic((m_Index == 0) ? 1 : 0, turn, GetSpriteX(), GetSpriteY(), this, magicdata,
				   m_Global.m_MapManager));
		}
		
		
		m_AccessMagicKey = -1;
	}
	
	/**
	 * Returns -1 when there is no contact, 0 when a melee hit is dodged, and otherwise the damage,
	 * with bit 28 set on a crit. FIGHT_2 sprites deliver damage through Bullets and return -1.
	 * Still, auto and serial sprites go straight to the final return of -1.
	 */
	public int AttackEstimate(Sprite target, String formula, Vector bulletVec)
	{
		boolean iscrit   = false;
		boolean ishedge = false;
		
		int ssy, tty;
		
		if(m_ControlType == SpriteControl.MANUAL || m_ControlType == SpriteControl.FIGHT_1 || m_ControlType == SpriteControl.FIGHT_3 ||
				m_ControlType == SpriteControl.FIGHT_4)
		{
			// Melee reaches only targets within one tile row. For example, an attacker on row 6
			// can hit targets on rows 5 to 7, and a target on row 8 gives -1.
			ssy = (GetSpriteY() / Define.TILE_SIZE);
			tty = (target.GetSpriteY() / Define.TILE_SIZE);
			
			if(ssy < (tty - 1) || ssy > (tty + 1))
			{
				return -1;
			}
			
			// Attack-layer boxes of type 4 are tried in order. A box missing the target's frame
			// bounds returns -1 at once, while a box inside the bounds but missing the target's
			// body box lets the loop try the next one.
			for(int j = 0; j < GetCurFrameCollideCount(false); j++)
			{
				if(GetCurFrameCollideType(j, false) == 4)
				{
					// The values are copied to locals because the returned array is this sprite's
					// shared scratch buffer.
					int[] data = GetCurFrameCollideData(j, false);
					int sx = data[0];
					int sy = data[1];
					int sw = data[2];
					int sh = data[3];
					
					int tx = target.GetSpriteLeftPos();
					int ty = target.GetSpriteTopPos(false);
					int tw = target.GetSpriteWidth();
					int th = target.GetSpriteHeight(false);
					
					if(ToolsManager.InsertRect(tx, ty, tw, th, sx, sy, sw, sh))
					{
						data = target.GetSpriteCollideData(Define.COLLIDE_BODY);
						tx = data[0];
						ty = data[1];
						tw = data[2];
						th = data[3];
						
						if(ToolsManager.InsertRect(tx, ty, tw, th, sx, sy, sw, sh))
						{
							
							m_PrevActAnimate = GetSpriteCurAni();
							m_PrevActFrames  = GetSpriteCurFrameIndex();
							
							String[][] award;
							int actplus   = 0;
							int defplus   = 0;
							int critplus  = 0;
							int hittingplus = 0;
							int hedgeplus   = 0;
							int m;
							
							// Achievement data for the equipped item in the achievement slot is
							// read as [type, value] rows of numeric strings. The attacker uses
							// types 1 (attack percent), 3 (crit) and 4 (hitting); the target uses
							// types 2 (defence percent) and 5 (hedge). A later row of the same
							// type overwrites an earlier one.
							if(m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX] != -1)
							{
							    award = (String[][])m_Global.m_ResManager.GetAchievementData(m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX], 6);
								
								for(m = 0; m < award.length; m++)
								{
									switch(Integer.parseInt(award[m][0]))
									{
										case 1:
										{
											actplus = Integer.parseInt(award[m][1]);
											break;
										}
										case 3:
										{
											critplus = Integer.parseInt(award[m][1]);
											break;
										}
										case 4:
										{
											hittingplus = Integer.parseInt(award[m][1]);
											break;
										}
										default:
										{
											break;
										}
									}
								}
							}
							
							if(target.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX] != -1)
							{
							    award = (String[][])m_Global.m_ResManager.GetAchievementData(target.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX], 6);
								
								for(m = 0; m < award.length; m++)
								{
									switch(Integer.parseInt(award[m][0]))
									{
										case 2:
										{
											defplus = Integer.parseInt(award[m][1]);
											break;
										}
										case 5:
										{
											hedgeplus = Integer.parseInt(award[m][1]);
											break;
										}
										default:
										{
											break;
										}
									}
								}
							}
							
							int hitting = GetPropertyValue(Define.PROPERTY_HITTING, false) + hittingplus;
							int hedge   = target.GetPropertyValue(Define.PROPERTY_HEDGE, false) + hedgeplus;
							int crit    = GetPropertyValue(Define.PROPERTY_CRIT, false) + critplus;
							
							// Dodge if hitting minus hedge is below the roll. For example, hitting
							// 90 against hedge 20 gives 70, so a roll of 75 dodges. A second roll
							// is taken for the crit even when the first one dodged.
							int randValue = ToolsManager.Rand(0, 99);
							
							if((hitting - hedge) < randValue)
			    			{
								ishedge = true;
							}
							
							randValue = ToolsManager.Rand(0, 99);
							
							if(crit > randValue)
							{
								iscrit = true;
							}
							
							if(ishedge == true)
							{
								return 0;
							}
							else
							{
							    // Slot 1 is attack scaled by the percent bonus; for example,
							    // attack 50 with actplus 20 gives 50*120/100 = 60. Slot 4 scales
							    // the target's defence the same way with defplus.
							    m_FormulaValue[1] = (GetPropertyValue(Define.PROPERTY_ACT, false) * (actplus + 100) / 100);
							    m_FormulaValue[2] = GetPropertyValue(Define.PROPERTY_DEF, false);
							    m_FormulaValue[3] = target.GetPropertyValue(Define.PROPERTY_ACT, false);
							    m_FormulaValue[4] = target.GetPropertyValue(Define.PROPERTY_DEF, false) * (defplus + 100) / 100;
							}
							
							int damage = ToolsManager.GetFormulaResult(formula, m_FormulaValue);
							
							boolean sethurt = false;
							boolean Setted  = false;
							
							// A hurt reaction is possible only for manual, FIGHT_1 and FIGHT_2
							// targets, only when this sprite is not in kongfu, and only when the
							// target's base hurt delay is non-zero.
							if(target.m_ControlType == SpriteControl.MANUAL || target.m_ControlType == SpriteControl.FIGHT_1 || 
							   target.m_ControlType == SpriteControl.FIGHT_2)
							{
								sethurt = true;
							}
							
							if( isKongFu )
							{
								sethurt = false;
							}
							
							for(int m1 = 0; m1 < m_AttackCombo.length; m1++)
						    {
								if((target.GetSpriteCurAni() == Define.SPRITE_ATTACK_RIGHT[m1]) 
							   		&& sethurt && target.m_PropertyData[Define.PROPERTY_HURTDELAY][PROPERTY_BASE] != 0)
						    	{
						    		target.SetSpriteAniPlayTimes(Define.SPRITE_HURT_RIGHT, 1, 1);
						    		Setted = true;
						    		break;
						    	}
						    	else
						    	if((target.GetSpriteCurAni() == Define.SPRITE_ATTACK_LEFT[m1]) 
						    			&& sethurt && target.m_PropertyData[Define.PROPERTY_HURTDELAY][PROPERTY_BASE] != 0)
						    	{
						    		target.SetSpriteAniPlayTimes(Define.SPRITE_HURT_LEFT, 1, 3);
						    		Setted = true;
						    		break;
						    	}
						    }
							
						    // With no attack animation matched, facing comes from the target's
						    // animation index modulo 4; other facings play no hurt animation, but
						    // the combo reset and isHurt below still apply.
						    if(!Setted)
						    {
						    	if(target.GetSpriteCurAni() % 4 == 1 && sethurt && target.m_PropertyData[Define.PROPERTY_HURTDELAY][PROPERTY_BASE] != 0)
						    	{
						    		target.SetSpriteAniPlayTimes(Define.SPRITE_HURT_RIGHT, 1, 1);
						    	}
						    	else
						    	if(target.GetSpriteCurAni() % 4 == 3 && sethurt && target.m_PropertyData[Define.PROPERTY_HURTDELAY][PROPERTY_BASE] != 0)
						    	{
						    		target.SetSpriteAniPlayTimes(Define.SPRITE_HURT_LEFT, 1, 3);
						    	}
						    }
							
							if(sethurt && target.m_PropertyData[Define.PROPERTY_HURTDELAY][PROPERTY_BASE] != 0)
							{
								for(int m1 = 0; m1 < m_AttackCombo.length; m1++)
								{
									target.m_AttackCombo[m1] = 0;
								}
								
								target.isHurt = true;
							}
							// A landed hit is worth at least 1, so 0 stays reserved for a dodge.
							if(damage <= 0)
							{
								damage = 1;
							}
							// For example, damage 15 becomes 30 with bit 28 set, the value
							// 268435486, so callers must mask the flag off to read the amount.
							if(iscrit)
							{
								// a critical hit doubles the damage and is flagged in bit 28
								damage = (damage << 1) | 0x10000000;
							}
							return damage;
						}
					}
					else
					{
						return -1;
					}
				}
			}
			
			return -1;
		}
		else
		if(m_ControlType == SpriteControl.FIGHT_2)
		{
			for(int i = 0; i < GetCurFramePointCount(true); i++)
			{
				if(GetCurFramePointType(i, true) == 2)
				{
					
					m_PrevActAnimate = GetSpriteCurAni();
					m_PrevActFrames  = GetSpriteCurFrameIndex();
					
					String[][] award;
					int actplus   = 0;
					int defplus   = 0;
					int critplus  = 0;
					int hittingplus = 0;
					int hedgeplus   = 0;
					int m;
					
					if(m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX] != -1)
					{
					    award = (String[][])m_Global.m_ResManager.GetAchievementData(m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX], 6);
						
						for(m = 0; m < award.length; m++)
						{
							switch(Integer.parseInt(award[m][0]))
							{
								case 1:
								{
									actplus = Integer.parseInt(award[m][1]);
									break;
								}
								case 3:
								{
									critplus = Integer.parseInt(award[m][1]);
									break;
								}
								case 4:
								{
									hittingplus = Integer.parseInt(award[m][1]);
									break;
								}
								default:
								{
									break;
								}
							}
						}
					}
					
					if(target.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX] != -1)
					{
					    award = (String[][])m_Global.m_ResManager.GetAchievementData(target.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX], 6);
						
						for(m = 0; m < award.length; m++)
						{
							switch(Integer.parseInt(award[m][0]))
							{
								case 2:
								{
									defplus = Integer.parseInt(award[m][1]);
									break;
								}
								case 5:
								{
									hedgeplus = Integer.parseInt(award[m][1]);
									break;
								}
								default:
								{
									break;
								}
							}
						}
					}
					
					int hitting = GetPropertyValue(Define.PROPERTY_HITTING, false) + hittingplus;
					int hedge   = target.GetPropertyValue(Define.PROPERTY_HEDGE, false) + hedgeplus;
					int crit    = GetPropertyValue(Define.PROPERTY_CRIT, false) + critplus;
					
					// Unlike melee, the crit doubling and flag are applied first and a dodge then
					// overwrites the whole value with 0, so the Bullet carries 0.
					if((hitting - hedge) < ToolsManager.Rand(0, 99))
	    			{
						ishedge = true;
					}
					
					if(crit > ToolsManager.Rand(0, 99))
					{
						iscrit = true;
					}
  
				    m_FormulaValue[1] = (GetPropertyValue(Define.PROPERTY_ACT, false) * (actplus + 100) / 100);
				    m_FormulaValue[2] = GetPropertyValue(Define.PROPERTY_DEF, false);
				    m_FormulaValue[3] = target.GetPropertyValue(Define.PROPERTY_ACT, false);
				    m_FormulaValue[4] = target.GetPropertyValue(Define.PROPERTY_DEF, false) * (defplus + 100) / 100;
  
					int damage = ToolsManager.GetFormulaResult(formula, m_FormulaValue);
					if(damage <= 0)
					{
						damage = 1;
					}
					if(iscrit)
					{
						damage = (damage << 1) | 0x10000000;
					}
					if(ishedge)
					{
						damage = 0;
					}
					for(int j = 0; j < GetFramePointCount(GetSpriteCurFrameIndex()); j++)
					{
						if(GetFramePointType(GetSpriteCurFrameIndex(), j) == 2)
						{
							int x = GetFramePointData(GetSpriteCurFrameIndex(), j)[0];
							int y = GetFramePointData(GetSpriteCurFrameIndex(), j)[1];
							bulletVec.addElement(new Bullet(target, m_Global.m_MapManager, x, y, 4, damage));
							break;
						}
					}
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Maximum is base plus extra, current is column 2. For example, base HP 100 with equipment
	 * extra 20 gives a maximum of 120.
	 */
	public int  GetPropertyValue(int index, boolean isCurrent)
	{
		return ((!isCurrent) ? (m_PropertyData[index][PROPERTY_BASE] + 
		                        m_PropertyData[index][PROPERTY_EXTRA]) : 
		                        m_PropertyData[index][PROPERTY_CUR]);
	}
	
	
	public int  GetSPropertyValue(int index)
	{
		return m_SpecialProperty[index];
	}
	
	public int  GetActPhaseIndex()
	{
		return m_ActPhaseIndex;
	}
	
	/**
	 * Adds to or sets either the current or the base column. EXP is ignored at max level. HP and
	 * MP current values are then kept within 0 and the maximum, EXP may trigger level-ups, and
	 * money changes feed the money achievement with pValue as passed.
	 */
	public void SetProperty(boolean isCurrent, boolean isAdd, int pIndex, int pValue)
	{
		if(pIndex == Define.PROPERTY_EXP && m_PropertyData[Define.PROPERTY_LEVEL][PROPERTY_BASE] >= Define.MAXLEVEL)
		{
			return;
		}
		
		if(isAdd)
		{
			if(isCurrent)
			{
				m_PropertyData[pIndex][PROPERTY_CUR] += pValue;
			}
			else
			{
				m_PropertyData[pIndex][PROPERTY_BASE] += pValue;
			}
		}
		else
		{
			if(isCurrent)
			{
				m_PropertyData[pIndex][PROPERTY_CUR] = pValue;
			}
			else
			{
				m_PropertyData[pIndex][PROPERTY_BASE] = pValue;
			}
		}
		
		// The clamp also runs after base edits, so lowering base HP can cut current HP in the same
		// call.
		if(pIndex == Define.PROPERTY_HP || pIndex == Define.PROPERTY_MP)
		{
			if(m_PropertyData[pIndex][PROPERTY_CUR] > GetPropertyValue(pIndex, false))
			{
				m_PropertyData[pIndex][PROPERTY_CUR] = GetPropertyValue(pIndex, false);
			}
			else if(m_PropertyData[pIndex][PROPERTY_CUR] < 0)
			{
				m_PropertyData[pIndex][PROPERTY_CUR] = 0;
			}
		}
		
		if(pIndex == Define.PROPERTY_EXP)
		{
			if(m_PropertyData[Define.PROPERTY_LEVEL][PROPERTY_BASE] >= Define.MAXLEVEL)
			{
				return;
			}
			// Each pass pays the threshold for the current level. For example, with thresholds 100
			// then 120 and 250 EXP, the sprite goes up one level leaving 150, then another leaving
			// 30, and stops when 30 is below the next threshold.
			while((m_PropertyData[Define.PROPERTY_LEVEL][PROPERTY_BASE] < Define.MAXLEVEL) && 
					(GetPropertyValue(Define.PROPERTY_EXP, false) >= 
				    Define.Exp[GetPropertyValue(Define.PROPERTY_LEVEL, false)]))
			{
				m_PropertyData[pIndex][PROPERTY_BASE] -= 
				Define.Exp[GetPropertyValue(Define.PROPERTY_LEVEL, false)];
				LevelUp();
				((UI_Scene)m_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_MsgQueue.AddMsg("等级提升到：" + 
						GetPropertyValue(Define.PROPERTY_LEVEL, false) + "级！");
			}
		}
		
		if(pIndex == Define.PROPERTY_MONEY)
		{
			((UI_Scene)m_Global.m_UIManager.GetUI(Define.UI_SCENE)).CheckAchievement(Define.ACHIEVEMENT_MONEY, pValue);
		}
	}
	
	/**
	 * Uni sprites only: the sub-animation file is swapped by name, then m_CurrentAni is reapplied
	 * so the change shows immediately.
	 */
	public void SetSubAni(String oldfile, String newfile)
	{
		if(!m_IsUniAni)
		{
			return;
		}
		
	  m_UniAniManager.ChangeSubAni(oldfile, newfile);
	  m_UniAniManager.SetAnimation(m_CurrentAni);
	}
	
	/**
	 * Clears the hit record from AttackEstimate only while the sprite shows one of the four idle
	 * animations.
	 */
	public void Reset()
	{
		if(GetSpriteCurAni() == Define.SPRITE_IDLE_UP || GetSpriteCurAni() == Define.SPRITE_IDLE_DOWN || 
				GetSpriteCurAni() == Define.SPRITE_IDLE_LEFT || GetSpriteCurAni() == Define.SPRITE_IDLE_RIGHT)
		{
			m_PrevActAnimate = -1;
			m_PrevActFrames = -1;
		}
	}
	
	/**
	 * For uni sprites, isBody picks the base layer or the attack layer; non-uni sprites ignore it.
	 * The same choice applies to the other GetCurFrame... methods below.
	 */
	public int  GetCurFramePointCount(boolean isBody)
	{
		return (m_IsUniAni) ? ((isBody) ? m_UniAniManager.GetBaseAnimate().getRefrenceCount
				(m_UniAniManager.GetBaseAnimate().getSequenceFrame()) : 
					m_UniAniManager.GetAttackAni().getRefrenceCount
					(m_UniAniManager.GetAttackAni().getSequenceFrame())) : 
						m_AniManager.getRefrenceCount(m_AniManager.getSequenceFrame());
	}
	
	/**
	 * Counts points on an explicit frame of the base layer, unlike GetCurFramePointCount, which
	 * uses the current sequence frame.
	 */
	public int  GetFramePointCount(int frameindex)
	{
		return (m_IsUniAni) ? (m_UniAniManager.GetBaseAnimate().getRefrenceCount(frameindex)) :
			m_AniManager.getRefrenceCount(frameindex);
	}
	
	public int  GetCurFrameCollideCount(boolean isBody)
	{
		int collidesCount;
		
		if(m_IsUniAni)
		{
			if(isBody)
			{
				collidesCount = m_UniAniManager.GetBaseAnimate().getCollidesCount
				  (m_UniAniManager.GetBaseAnimate().getSequenceFrame());
			}
			else
			{
				collidesCount = 0;
				
				// the attack animation may be missing; it then has no collides
				try
				{
					collidesCount = m_UniAniManager.GetAttackAni().getCollidesCount
					  (m_UniAniManager.GetAttackAni().getSequenceFrame());
				}
				catch(Exception e)
				{
				}
			}
		}
		else
		{
			collidesCount = m_AniManager.getCollidesCount(m_AniManager.getSequenceFrame());
		}
		
		return collidesCount;
	}
	
	public int  GetCurFramePointType(int index, boolean isBody)
	{
		return (m_IsUniAni) ? ((isBody) ? m_UniAniManager.GetBaseAnimate().
				getFrameRefrencePointType(m_UniAniManager.GetBaseAnimate().
						getSequenceFrame(), index) : 
							m_UniAniManager.GetAttackAni().getFrameRefrencePointType(
									m_UniAniManager.GetAttackAni().getSequenceFrame(), index)) 
									: m_AniManager.getFrameRefrencePointType(
											m_AniManager.getSequenceFrame(), index);
	}
	
	public int  GetFramePointType(int frameindex, int pointindex)
	{
		return (m_IsUniAni) ? (m_UniAniManager.GetBaseAnimate().getFrameRefrencePointType(frameindex, pointindex)) : 
				(m_AniManager.getFrameRefrencePointType(frameindex, pointindex));
	}
	
	public int  GetCurFrameCollideType(int index, boolean isBody)
	{
		return (m_IsUniAni) ? ((isBody) ? (m_UniAniManager.GetBaseAnimate().
				getCollidesType(m_UniAniManager.GetBaseAnimate().getSequenceFrame(), index)) :
					m_UniAniManager.GetAttackAni().getCollidesType(
							m_UniAniManager.GetAttackAni().getSequenceFrame(), index)) : 
								m_AniManager.getCollidesType(m_AniManager.getSequenceFrame(), index);
	}
	
	/**
	 * Returns m_SprPointData holding the point's world position, the reference point offset plus
	 * the chosen layer's position.
	 */
	public int[] GetCurFramePointData(int index, boolean isBody)
	{
		if(m_IsUniAni)
		{
			if(isBody)
			{
				m_SprPointData[0] = m_UniAniManager.GetBaseAnimate().
				  getRefrencePointX(m_UniAniManager.GetBaseAnimate().getSequenceFrame(), index) + 
				  m_UniAniManager.GetBaseAnimate().GetX();
				m_SprPointData[1] = m_UniAniManager.GetBaseAnimate().
				  getRefrencePointY(m_UniAniManager.GetBaseAnimate().getSequenceFrame(), index) + 
				  m_UniAniManager.GetBaseAnimate().GetY();
				return m_SprPointData;
			}
			else
			{
				m_SprPointData[0] = m_UniAniManager.GetAttackAni().
				  getRefrencePointX(m_UniAniManager.GetAttackAni().getSequenceFrame(), index) + 
				  m_UniAniManager.GetAttackAni().GetX();
				m_SprPointData[1] = m_UniAniManager.GetAttackAni().
				  getRefrencePointY(m_UniAniManager.GetAttackAni().getSequenceFrame(), index) + 
				  m_UniAniManager.GetAttackAni().GetY();
				return m_SprPointData;
			}
		}
		else
		{
			m_SprPointData[0] = m_AniManager.getRefrencePointX(m_AniManager.getSequenceFrame(), 
					index) + m_AniManager.GetX();
			m_SprPointData[1] = m_AniManager.getRefrencePointY(m_AniManager.getSequenceFrame(), 
					index) + m_AniManager.GetY();
			return m_SprPointData;
		}
	}
	
	/**
	 * For uni sprites the offset is added to the UniAniManager position rather than the base
	 * layer's own position.
	 */
	public int[] GetFramePointData(int frameindex, int pointindex)
	{
		if(m_IsUniAni)
		{
			m_SprPointData[0] = m_UniAniManager.GetBaseAnimate().
				  getRefrencePointX(frameindex, pointindex) + 
				  m_UniAniManager.GetX();
				m_SprPointData[1] = m_UniAniManager.GetBaseAnimate().
				  getRefrencePointY(frameindex, pointindex) + 
				  m_UniAniManager.GetY();
				return m_SprPointData;
		}
		else
		{
			m_SprPointData[0] = m_AniManager.getRefrencePointX(frameindex, 
					pointindex) + m_AniManager.GetX();
			m_SprPointData[1] = m_AniManager.getRefrencePointY(frameindex, 
					pointindex) + m_AniManager.GetY();
			return m_SprPointData;
		}
	}
	
	/**
	 * Returns m_SprRectData, the same array GetSpriteCollideData fills, so a later call of either
	 * overwrites the earlier result.
	 */
	public int[] GetCurFrameCollideData(int index, boolean isBody)
	{
		if(m_IsUniAni)
		{
			if(isBody)
			{
				m_SprRectData[0] = m_UniAniManager.GetBaseAnimate().
				  getCollidesX(m_UniAniManager.GetBaseAnimate().getSequenceFrame(), index) + 
				  m_UniAniManager.GetBaseAnimate().GetX();
				m_SprRectData[1] = m_UniAniManager.GetBaseAnimate().
				  getCollidesY(m_UniAniManager.GetBaseAnimate().getSequenceFrame(), index) + 
				  m_UniAniManager.GetBaseAnimate().GetY();
				m_SprRectData[2] = m_UniAniManager.GetBaseAnimate().
				  getCollidesWidth(m_UniAniManager.GetBaseAnimate().getSequenceFrame(), index);
				m_SprRectData[3] = m_UniAniManager.GetBaseAnimate().
				  getCollidesHeight(m_UniAniManager.GetBaseAnimate().getSequenceFrame(), index);
				return m_SprRectData;
			}
			else
			{
				m_SprRectData[0] = m_UniAniManager.GetAttackAni().
				  getCollidesX(m_UniAniManager.GetAttackAni().getSequenceFrame(), index) + 
				  m_UniAniManager.GetAttackAni().GetX();
				m_SprRectData[1] = m_UniAniManager.GetAttackAni().
				  getCollidesY(m_UniAniManager.GetAttackAni().getSequenceFrame(), index) + 
				  m_UniAniManager.GetAttackAni().GetY();
				m_SprRectData[2] = m_UniAniManager.GetAttackAni().
				  getCollidesWidth(m_UniAniManager.GetAttackAni().getSequenceFrame(), index);
				m_SprRectData[3] = m_UniAniManager.GetAttackAni().
				  getCollidesHeight(m_UniAniManager.GetAttackAni().getSequenceFrame(), index);
				return m_SprRectData;
			}
		}
		else
		{
			m_SprRectData[0] = m_AniManager.getCollidesX(m_AniManager.getSequenceFrame(), index) + 
			  m_AniManager.GetX();
			m_SprRectData[1] = m_AniManager.getCollidesY(m_AniManager.getSequenceFrame(), index) + 
			  m_AniManager.GetY();
			m_SprRectData[2] = m_AniManager.getCollidesWidth(m_AniManager.getSequenceFrame(), index);
			m_SprRectData[3] = m_AniManager.getCollidesHeight(m_AniManager.getSequenceFrame(), index);
			return m_SprRectData;
		}
	}
	
	/**
	 * Frames stored in the animation file; other methods use this count minus one as the file's
	 * last frame.
	 */
	public int GetFrameCountInAniFile()
	{
		return (m_IsUniAni) ? (m_UniAniManager.GetBaseAnimate().GetFrameCount()) : m_AniManager.GetFrameCount();
	}
	
	/**
	 * Returns the command of the first accessible event rect the sprite's trigger box enters. It
	 * returns null while the sprite stays in the rect that fired last, and after a pass with no
	 * hit it resets the index so the same rect can fire again.
	 */
	public String[][] TriggerRect(Vector EventRect)
	{
		for(int i = 0; i < EventRect.size(); i++)
		{
			boolean canaccess = false;
			
			// When UI_Scene lists accessible rect indexes, only those rects qualify; when the list
			// is null, Script.isCanTrigerRect opens or closes every rect at once.
			if(((UI_Scene)m_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_CanAccessTirgetRect != null)
			{
				for(int m = 0; m < ((UI_Scene)m_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_CanAccessTirgetRect.length; m++)
				{
					if(((UI_Scene.Collide)EventRect.elementAt(i)).m_Index ==
						((UI_Scene)m_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_CanAccessTirgetRect[m])
					{
						canaccess = true;
						break;
					}
				}
			}
			else
			{
				canaccess = Script.isCanTrigerRect;
			}
			
			if(canaccess)
			{
				int sx, sy, sw, sh;
				
				UI_Scene.Collide rect;
				
				rect = (UI_Scene.Collide)EventRect.elementAt(i);
				
				int framecount = 0;
				
				if(m_IsUniAni)
				{
					// The trigger box is collide box 1 of the file's last frame, offset by the
					// sprite's position.
					framecount = m_UniAniManager.GetBaseAnimate().GetFrameCount() - 1;
					sx = m_UniAniManager.GetBaseAnimate().getCollidesX(framecount, 1) + 
					  m_UniAniManager.GetBaseAnimate().GetX();
					sy = m_UniAniManager.GetBaseAnimate().getCollidesY(framecount, 1) + 
					  m_UniAniManager.GetBaseAnimate().GetY();
					sw = m_UniAniManager.GetBaseAnimate().getCollidesWidth(framecount, 1);
					sh = m_UniAniManager.GetBaseAnimate().getCollidesHeight(framecount, 1);
					
					switch(rect.m_Type)
					{
					  case 1:
					  {
						  if(ToolsManager.InsertRect(rect.m_Left, rect.m_Top, rect.getWidth(), 
								  rect.getHeight(), sx, sy, sw, sh))
						  {
							  if(m_TriggerEventRectIndex == rect.m_Index)
							  {
								  return null;
							  }
							  m_TriggerEventRectIndex = rect.m_Index;
							  return rect.m_Command;
						  }
						  break;
					  }
					  case 2:
					  {
						  if(ToolsManager.InsertRect(rect.m_Left, rect.m_Top, rect.getWidth(), 
								  rect.getHeight(), sx, sy, sw, sh))
						  {
							  if(m_TriggerEventRectIndex == rect.m_Index)
							  {
								  return null;
							  }
							  isEVENT_2 = true;
							  m_TriggerEventRectIndex = rect.m_Index;
							  return rect.m_Command;
						  }
						  break;
					  }
					  default:
					  {
						  break;
					  }
					}
					continue;
				}
				else
				{
					framecount = m_AniManager.GetFrameCount() - 1;
					sx = m_AniManager.getCollidesX(framecount, 1) + 
					  m_AniManager.GetX();
					sy = m_AniManager.getCollidesY(framecount, 1) + 
					  m_AniManager.GetY();
					sw = m_AniManager.getCollidesWidth(framecount, 1);
					sh = m_AniManager.getCollidesHeight(framecount, 1);
					
					switch(rect.m_Type)
					{
					  case 1:
					  {
						  if(ToolsManager.InsertRect(rect.m_Left, rect.m_Top, rect.getWidth(), 
								  rect.getHeight(), sx, sy, sw, sh))
						  {
							  if(m_TriggerEventRectIndex == rect.m_Index)
							  {
								  return null;
							  }
							  m_TriggerEventRectIndex = rect.m_Index;
							  return rect.m_Command;
						  }
						  break;
					  }
					  case 2:
					  {
						  // For non-uni sprites, type-2 rects use ToolsManager.IncludeRect instead
						  // of the overlap test used for type 1 and for uni sprites.
						  if(ToolsManager.IncludeRect(rect.m_Left, rect.m_Top, rect.getWidth(),
								  rect.getHeight(), sx, sy, sw, sh))
						  {
							  if(m_TriggerEventRectIndex == rect.m_Index)
							  {
								  return null;
							  }
							  m_TriggerEventRectIndex = rect.m_Index;
							  return rect.m_Command;
						  }
						  break;
					  }
					  default:
					  {
						  break;
					  }
					}
					continue;
				}
			}
		}
		
		// Reached only when no accessible rect overlapped, so leaving a rect re-arms it.
		m_TriggerEventRectIndex = -1;
		
		return null;
	}
	
	/**
	 * Property rows and special values are written without lengths, so Load depends on the same
	 * property tables producing the same shapes. Bag, hot keys, skills, equipment and ignored-item
	 * list carry counts, with the hot-key count as a single byte.
	 */
	public void Save(DataOutputStream stream) throws Exception
	{
	    for(int i = 0; i < m_PropertyData.length; i++)
	    {
	    	for(int j = 0; j < m_PropertyData[i].length; j++)
	    	{
	    		stream.writeInt(m_PropertyData[i][j]);
	    	}
	    }
	    
	    stream.writeInt(GoodsBag.size());
	    
	    for(int i = 0; i < GoodsBag.size(); i++)
	    {
	    	stream.writeInt(((Integer)GoodsBag.elementAt(i)).intValue());
	    }
	    
		stream.writeBoolean(isVisiable);
		stream.writeBoolean(isIngoreBlock);
	    stream.writeInt(m_SkillPoint);
	    
	    stream.writeByte(m_MagicHotKey.length);
	    for(int i = 0; i < m_MagicHotKey.length; i++)
	    {
	        stream.writeByte(m_MagicHotKey[i]);
	    }
	    
	    stream.writeInt(m_Skill.length);
	    for(int i = 0; i < m_Skill.length; i++)
	    {
	        stream.writeByte(m_Skill[i]);
	    }
	    
	    stream.writeInt(m_EquipItem.length);
	    for(int i = 0; i < m_EquipItem.length; i++)
	    {
	    	stream.writeInt(m_EquipItem[i]);
	    }
	    
	    stream.writeInt(m_CurrentTurn);
	    stream.writeInt(m_CurrentSpeed);
	    stream.writeInt(m_ControlType);
	    stream.writeInt(GetSpriteX());
	    stream.writeInt(GetSpriteY());
	    
	    stream.writeInt(m_IngoreItemLv.size());
	    
	    for(int i = 0; i <  m_IngoreItemLv.size(); i++)
	    {
	    	String tmp = (String)m_IngoreItemLv.elementAt(i);
	        stream.writeUTF(tmp);
	    }
	    
	    stream.writeInt(m_ChangeWeaponIndex);
	    
	    for(int i = 0; i < m_SpecialProperty.length; i++)
	    {
	    	stream.writeInt(m_SpecialProperty[i]);
	    }
	    
	    stream.writeInt(zeroMagicnum);
	}
	
	/**
	 * Must read fields in the order Save wrote them. The bag and ignored-item list are appended
	 * to, not cleared, and the saved counts index the fixed-size hot-key, skill and equipment
	 * arrays, so the stored lengths must fit them.
	 */
	public void Load(DataInputStream stream) throws Exception
	{
		for(int i = 0; i < m_PropertyData.length; i++)
	    {
	    	for(int j = 0; j < m_PropertyData[i].length; j++)
	    	{
	    		m_PropertyData[i][j] = stream.readInt();
	    	}
	    }
	    
		int count = stream.readInt();    
	    for(int i = 0; i < count; i++)
	    {
	    	GoodsBag.addElement(new Integer(stream.readInt()));
	    }
	    
	    isVisiable = stream.readBoolean();
	    isIngoreBlock = stream.readBoolean();
	    
	    m_SkillPoint = stream.readInt();
	    
	    count = stream.readByte();
	    
	    for(int i = 0; i < count; i++)
	    {
	        m_MagicHotKey[i] = stream.readByte();
	    }
	    
	    count = stream.readInt();
	    for(int i = 0; i < count; i++)
	    {
	        m_Skill[i] = stream.readByte();
	    }
	    
	    count = stream.readInt();
	    for(int i = 0; i < count; i++)
	    {
	    	m_EquipItem[i] = stream.readInt();
	    }
	    
	    m_CurrentTurn = stream.readInt();
	    m_CurrentSpeed = stream.readInt();
	    m_ControlType = stream.readInt();
	    
	    // Java evaluates arguments left to right, so x is read before y as Save wrote them; the
	    // animation is then set to idle-right whatever turn was saved.
	    SetSpriteXY(stream.readInt(), stream.readInt());
	    SetAnimation(Define.SPRITE_IDLE_RIGHT);
	    
	    count = stream.readInt();
	    for(int i = 0; i < count; i++)
	    {
	    	m_IngoreItemLv.addElement(new String(stream.readUTF()));
	    }
	    m_ChangeWeaponIndex = stream.readInt();
	    
	    for(int i = 0; i < m_SpecialProperty.length; i++)
	    {
	    	m_SpecialProperty[i]= stream.readInt();
	    }
        
	    zeroMagicnum = stream.readInt();
	}
	
	/**
	 * Starts 180 UpdateAnimation calls of invincibility, restarting the count if it is already
	 * running.
	 */
	public void SetInvincible()
	{
		isInvincible = true;
		m_Invinciblenum = 180;
	}
}
