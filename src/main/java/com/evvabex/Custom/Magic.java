/*
 * Plays one spell effect and resolves its hits. The constructor loads the effect animation named
 * by the magic data, places it, starts the sequence chosen by turn and writes that sequence's
 * frame count into the caster's m_ShellCD. Each tick the caller drives Update and Paint, and
 * MagicEstimate tests the current frame's attack boxes against a target. On a hit it sets the
 * target's hurt state, fills the target's formula slots from both sprites and stores a damage
 * value for GetDamage. Release returns false until the animation has finished, then drops the
 * animation and data, so no other method may run after it returns true.
 */
package com.evvabex.Custom;

import com.game.Engine.Graphics;
import com.evvabex.Extend.Define;
import com.evvabex.arpgengine.AniManager;
import com.evvabex.arpgengine.MapManager;
import com.evvabex.arpgengine.ResManager;
import com.evvabex.arpgengine.SysManager;
import com.evvabex.arpgengine.ToolsManager;

public class Magic {
	private int m_TargetType = 0;
	private int m_DrawX ;
	private int m_DrawY ;
	private int m_Damage = 0;//造成的伤害, 第28位表示伤害是否暴击
	private ResManager.MagicData m_MagicData = null;
	private AniManager m_ani = null;
	private ResManager m_res = new ResManager();
	private MapManager m_Map;
	private Sprite m_ActSprite;
	/**
	 * These stay -1 until MagicEstimate records a hit, then hold the effect's animation and frame
	 * at that hit.
	 */
	int m_PrevActAnimate;
	int m_PrevActFrames;
	
	public Magic(int TargetType, int turn, int x, int y, Sprite spr, ResManager.MagicData magicdata, MapManager Map)
	{
		m_TargetType  = TargetType;
		m_MagicData = magicdata;
		m_Map = Map;
		m_ActSprite = spr;
		
		m_PrevActAnimate = -1;
		m_PrevActFrames = -1;
		
		m_ani = new AniManager("/animation/"+ m_MagicData.m_magicanimate +".sp3", 
					 		   "/animation/"+ SysManager.GetMappingSp2ToPng(String.valueOf(m_MagicData.m_magicanimate))
								);
		m_ani.SetPostion(x, y);
		m_ani.SetWhitchAniPlayTimes(turn, 1, turn);
		
		spr.m_ShellCD = m_ani.getAniFrameCount(turn);//turn 为方向
	}
	
	public void Paint(Graphics g)
	{
		m_ani.DrawAnimation(g, m_Map.GetViewX(), m_Map.GetViewY());
	}
	
	public void Update()
	{		
		m_ani.UpdateSetAniPlayTimes();
		m_ani.Update();
	}	
	
	/**
	 * Only the current frame's boxes are checked, and the method returns at the first attack box
	 * that overlaps the target's body box. Several targets can therefore be hit by the same frame,
	 * each needing its own call.
	 */
	public boolean MagicEstimate(Sprite target)
	{
		//循环特效碰撞
		for(int j = 0;j < m_ani.getCollidesCount(m_ani.getSequenceFrame());j++)
		{
			//特效攻击框
			if(m_ani.getCollidesType(m_ani.getSequenceFrame(), j) == Define.COLLIDE_ATTACK)
			{
					int sx = m_ani.getCollidesX(m_ani.getSequenceFrame(), j) + m_ani.GetX();
					int sy = m_ani.getCollidesY(m_ani.getSequenceFrame(), j) + m_ani.GetY();
					int sw = m_ani.getCollidesWidth(m_ani.getSequenceFrame(), j);
					int sh = m_ani.getCollidesHeight(m_ani.getSequenceFrame(), j);
	
					int[] xywh = target.GetSpriteCollideData(Define.COLLIDE_BODY);
					int tx = xywh[0];
					int ty = xywh[1];
					int tw = xywh[2];
					int th = xywh[3];
					
					// Attack boxes are offset by the animation's position, and the target's body
					// box comes from the target itself, so both must be in the same map
					// coordinates.
					if(ToolsManager.InsertRect(tx, ty, tw, th, sx, sy, sw, sh))
					{
						boolean sethurt = false;
						m_PrevActAnimate = m_ani.getCurrentAni();//记录上一动作
						m_PrevActFrames  = m_ani.getCurrentFrame();//记录上一帧
						
						boolean Setted = false;
						
						// Only these three control types can be put into a hurt animation or have
						// their combo cut, and every hurt change also needs a non-zero base hurt
						// delay.
						if(target.m_ControlType == SpriteControl.MANUAL || target.m_ControlType == SpriteControl.FIGHT_1 || target.m_ControlType == SpriteControl.FIGHT_2)
						{
							sethurt =true;
						}
						
						// The third argument given with each hurt sequence matches the turn code
						// used for that side in GetKongfuAniIndex: 1 for right and 3 for left.
						for(int m = 0;m < target.m_AttackCombo.length;m++)
						{
							if(target.GetSpriteCurAni() == Define.SPRITE_ATTACK_RIGHT[m] && sethurt && target.m_PropertyData[Define.PROPERTY_HURTDELAY][Sprite.PROPERTY_BASE]!=0)
							{//右向 - 受伤
								target.SetSpriteAniPlayTimes(Define.SPRITE_HURT_RIGHT, 1, 1);
								Setted = true;
								break;
							}else
							if(target.GetSpriteCurAni() == Define.SPRITE_ATTACK_LEFT[m] && sethurt && target.m_PropertyData[Define.PROPERTY_HURTDELAY][Sprite.PROPERTY_BASE]!=0)
							{//左向 - 受伤
								target.SetSpriteAniPlayTimes(Define.SPRITE_HURT_LEFT, 1, 3);
								Setted = true;
								break;
							}
						}
					
						//被攻击的动作
						if(!Setted)
						{
							// This fallback reads the facing from the animation index. For
							// example, index 5 gives 5 % 4 = 1, so it turns right, and index 7
							// gives 3, so it turns left.
							if(target.GetSpriteCurAni() % 4 == 1 && sethurt && target.m_PropertyData[Define.PROPERTY_HURTDELAY][Sprite.PROPERTY_BASE]!=0)
							{//右向 - 受伤
								target.SetSpriteAniPlayTimes(Define.SPRITE_HURT_RIGHT, 1, 1);
							}else
							if(target.GetSpriteCurAni() % 4 == 3 && sethurt && target.m_PropertyData[Define.PROPERTY_HURTDELAY][Sprite.PROPERTY_BASE]!=0)
							{//左向 - 受伤
								target.SetSpriteAniPlayTimes(Define.SPRITE_HURT_LEFT, 1, 3);
							}	
						}
						
						//中断连击的设置
						if(sethurt && target.m_PropertyData[Define.PROPERTY_HURTDELAY][Sprite.PROPERTY_BASE]!=0)
						{
							//将连击中断设置
							for(int m = 0;m < target.m_AttackCombo.length;m++)
							{
								target.m_AttackCombo[m] = 0;
							}
							
							target.isHurt = true;
						}
						
						
						String award[][];
						int actplus = 0;//攻方技能增幅
						int defplus = 0;//守方技能增幅
						
						//攻击时对评估公式取百分比
						if(m_ActSprite.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX] != -1)
						{
							// Each row is [award type, percent], and a later row of the same type
							// overwrites an earlier one. With attack 50 and a 20 percent award,
							// slot 1 becomes 50 * 120 / 100 = 60.
							award = (String[][]) m_res.GetAchievementData(m_ActSprite.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX],6);
							for(int k = 0; k < award.length;k++)
							{
								switch(Integer.parseInt(award[k][0]))
								{
								case Define.ACHIEVEAWARD_ATTACK:  actplus = Integer.parseInt(award[k][1]); break;
								default: break;
								}
							}
						}
						//受攻击时对评估公式取百分比						
						if(target.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX] != -1)
						{
							award = (String[][]) m_res.GetAchievementData(target.m_EquipItem[Define.ACHIEVEMENT_EQUIPINDEX],6);
							for(int k = 0; k < award.length;k++)
							{
								switch(Integer.parseInt(award[k][0]))
								{
									case Define.ACHIEVEAWARD_DEF:  defplus = Integer.parseInt(award[k][1]); break;
								default: break;
								}
							}
						}
						
						// Slots 1 to 6 are filled before the formula runs, and slot 0 is not set
						// here.
						target.m_FormulaValue[6] = m_MagicData.m_magicdamage;
						target.m_FormulaValue[5] = m_MagicData.m_magicbet;
						target.m_FormulaValue[1] = m_ActSprite.GetPropertyValue(Define.PROPERTY_ACT,false) * (actplus+100) / 100;
						target.m_FormulaValue[2] = m_ActSprite.GetPropertyValue(Define.PROPERTY_DEF,false);
						target.m_FormulaValue[3] = target.GetPropertyValue(Define.PROPERTY_ACT,false);
						target.m_FormulaValue[4] = target.GetPropertyValue(Define.PROPERTY_DEF,false) * (defplus+100) / 100;
						
						m_Damage = ToolsManager.GetFormulaResult(m_res.GetFormula(m_MagicData.m_magicformula), target.m_FormulaValue);
						
						
						//判断是否达到伤害最底线
						if(m_Damage <= 0)	
							m_Damage = 1;
	
						// With a crit value of 25, the hit crits whenever the roll is below 25.
						// For example, damage 30 becomes 60 and is then stored as 0x1000003C, so
						// readers must mask bit 28 off.
						if(m_ActSprite.GetPropertyValue(Define.PROPERTY_CRIT,false) > ToolsManager.Rand(0, 99))
						{
							m_Damage *= 2;
							m_Damage = 0x10000000 | m_Damage;
						}		
	
						return true;
					}				
			}	
		}//for
		return false;	
	}	
	
	/**
	 * Turn codes 0 to 3 map to the up, right, down and left caster animations, and any other value
	 * falls back to up.
	 */
	public int GetKongfuAniIndex(int turn) {
		int ani = m_MagicData.m_UseActorAniUp;
		switch(turn)
		{
		case 0: ani = m_MagicData.m_UseActorAniUp; break;
		case 1: ani = m_MagicData.m_UseActorAniRight; break;
		case 2: ani = m_MagicData.m_UseActorAniDown; break;
		case 3: ani = m_MagicData.m_UseActorAniLeft; break;
		default: ani = m_MagicData.m_UseActorAniUp; break; 
		}
		return ani;
	}	
	
	public int GetTargetType() {
		return m_TargetType;
	}	
	
	public ResManager.MagicData GetMagicData() {
		return m_MagicData;
	}	
	
	public int GetDamage() {
		return m_Damage;
	}	
	
	
	/**
	 * The caster sprite reference is kept, but the animation, map, data and resource manager are
	 * set to null.
	 */
	public boolean Release()
	{
		boolean free = false;

		if(m_ani.GetAniPlayComplated())
		{
			m_ani.Release();
			m_MagicData = null;
			m_ani = null;
			m_Map = null;
			m_res = null;
			free = true;
		}else
		{
			free = false;
		}

		
		return free;
	}
	
	public AniManager GetMagicAni()
	{
		return m_ani;
	}
}
