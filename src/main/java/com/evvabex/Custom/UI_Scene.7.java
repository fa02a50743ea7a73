package com.evvabex.Custom;

import com.game.Engine.Graphics;
import com.evvabex.Extend.Define;
import com.evvabex.Extend.Framework;
import com.evvabex.Extend.Script;
import com.evvabex.arpgengine.AniManager;
import com.evvabex.arpgengine.HelpManager;
import com.evvabex.arpgengine.ResManager;
import com.evvabex.arpgengine.ToolsManager;
import java.util.Vector;

public class UI_Scene implements Framework
{
	public static Vector m_SprVec = null;
	public static boolean Isefeat = false;
	public static int m_result = 0;
	public static boolean isSend = false;
	public static boolean isTriggerRect = false;
	//碰撞数据
	public Vector m_CollideVec = new Vector();
	public Vector m_BulletVec = new Vector();
	public Vector m_MagicVec = new Vector();
	public Vector m_GetItemVec = new Vector();
	public Vector m_HitEffectVec = new Vector();
	public short[] m_IngoreMonster = null;
	MessageQueues m_MsgQueue = null;
	public AniManager m_AniDizziness = null;
	public AniManager m_LvUpEffect = null;
	public AniManager m_MenuAni = null;
	public int m_CurrentLogicState = 0;
	public HelpManager m_help = null;
	public class GetItem
	{
		public int Index = 0;
		public int DrawX = 0;
		public int DrawY = 0;
		public GetItem(int index,int x,int y)
		{
			Index = index;
			DrawX = x;
			DrawY = y;
		}
	}
	public class HitEffect
	{
		public int m_sprIndex = 0;
		public int x = 0;
		public int y = 0;
		public int num = 0;
		public HitEffect(int x,int y)
		{
			this.x = x;
			this.y = y;
			num = 0;
		}
		public void Draw(Graphics g,int offx,int offy)
		{
			// Each animation frame is held for four updates: num 9 shows frame 2.
			UI_Scene.m_HitEffect.SetStartFrame((num>>2));
			UI_Scene.m_HitEffect.SetPostion(x,y);
			UI_Scene.m_HitEffect.DrawAnimation(g,offx,offy);
		}
		public void Update()
		{
			num++;
		}
		public boolean Release()
		{
			// The effect is finished after m_HitEffect_MaxFrame * 4 updates.
			if((num>>2)>=m_HitEffect_MaxFrame)
			    return true;
			return false;
		}
	}
	int sendindex = 0;
	@Override
	public void Update()
	{
		// While a help screen is open it takes every key press and the rest of the scene is frozen
		// for that frame.
		if(m_help!=null)
		{
			m_help.keyPressed();
			if(m_help.m_Exit)
			{
				m_help.Release();
				m_help = null;
				// Closing help in logic state 0 sets Script.isstarttime again.
				if(m_CurrentLogicState==0)
				{
					Script.isstarttime = true;
				}
			}
			return;
		}

		// Element 0 of m_SprVec is always treated as the player actor, so the list must hold at
		// least one sprite before this line runs.
		Sprite actor = (Sprite)m_SprVec.elementAt(0);
		if(actor.isDead)
		{
			// State 7 makes the scene wait here every frame until m_SystemCurState changes, so
			// m_result is read only after that.
			if(g_Global.m_SystemCurState == 7)
			{
				return;
			}
			// m_result 1 revives the actor: both property 0 and property 1 are set back to their
			// base values, isDead is cleared and a spell of invincibility starts.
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
				// Any other m_result queues a final message, releases the script manager, switches
				// the UI to "UI_0" and releases the map.
				g_Global.m_ScriptManager.AddCommand(new String[][]{
						new String[]{"`20","短信未发送\\n游戏即将退出"}},true);
				g_Global.m_ScriptManager.Release();
				g_Global.m_UIManager.ChangeUI("UI_0");
				g_Global.m_MapManager.Release();
			}
		}
		if(isSend)
		{
			// Like the death check, isSend stays set until m_SystemCurState leaves 7, so the
			// reward or refusal is queued exactly once.
			if(g_Global.m_SystemCurState == 7)
			{
				return;
			}
			if(m_result == 1)
			{
				// sendindex picks which of three grants is applied; values other than 0 to 2 grant
				// nothing but still queue the success message.
				switch(sendindex)
				{
					case 0:
					    g_Global.m_ScriptManager.AddCommand(new String[][]{
					    		new String[]{"`20","获得50000两"}},false);
					    actor.SetProperty(false,true,8,50000);
						break;
					case 1:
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
			case 0:
				if(m_SprVec.size()==0)
				{
					return;
				}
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
				// Collects the indices of collision blocks that overlap the current view. The
				// buffer holds 100 entries and each index is stored as a byte.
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
				// Copies the visible block indices into an exact-size array so later loops can use
				// its length.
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
					// When UpdateGetItem reports a pickup, the item leaves the list; i-- keeps the
					// next element from being skipped after the removal shifts the Vector.
					if(UpdateGetItem(item))
					{
						// Index -1 marks a money drop (see the kill handling below), so no goods
						// are added for it.
						if(item.Index!=-1)
						{
							m_MsgQueue.AddMsg("获得："+UI_Scene.GetItemName(item.Index));
							actor.SetGoods(item.Index,1,true);
						}
						m_GetItemVec.removeElement(item);
						i--;
					}
				}
				for(i=0;i<m_SprVec.size();i++)
				{
					Sprite spr = (Sprite)m_SprVec.elementAt(i);
					// Sprites whose m_Index is in m_IngoreMonster get no update at all this frame.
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
			    		spr.UpdateSetAniPlayTimes();
			    		spr.Reset();
			    		spr.UpdateControl(m_SprVec,mapblockindex);
			    		spr.UpdateAnimation();
			    		//刷新act
			    		
			    		if(spr.isShell||spr.isKongFu)
			    		{
			    			// Shooting and kung-fu flags last only until the current animation
			    			// finishes playing.
			    			if(spr.GetSpriteAniPlayComplated())
			    			{
			    				spr.isShell = false;
			    				spr.isKongFu = false;
			    			}
			    		}
						boolean EstimateActorAct = false;
			    		// Index 0 is the actor; every other index runs the monster branch below.
			    		if(i==0)
						{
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
			    			// Kung-fu counts as acting, but it skips the attack lunge below
			    			// because of the !actor.isKongFu test.
			    			if(actor.isKongFu)
			    			{
			    				EstimateActorAct = true;
			    			}
			    			if(EstimateActorAct&&!actor.isKongFu)
			    			{
			    				int xx = 0;
			    				int yy = 0;
			    				if(actor.GetSpriteCurAni()
			    						==Define.SPRITE_ATTACK_RIGHT[0])
			    				{
			    				    // m_AttackMoveData rows 4 to 7 hold the per-frame lunge for
			    				    // right-facing combo steps 0 to 3, and rows 12 to 15 for
			    				    // left-facing ones. Each row stores x,y pairs, so frame 3
			    				    // reads entries 6 and 7. Up and down attacks leave xx and yy
			    				    // at 0.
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
			    				// This starts a new if chain, not an else; a right attack never
			    				// matches a left animation, so at most one branch sets the offset.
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
			    				boolean canmove = true;
			    		        for(int m=0;m<mapblockindex.length;m++)
			    		        {
			    		        	// Shifting each block by -xx,-yy and testing the actor where
			    		        	// it stands is the same as testing the actor at its moved
			    		        	// position.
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
			    			// Hits are checked only when both the animation and the frame index
			    			// differ from the last ones recorded, so one attack frame cannot deal
			    			// damage on every update.
			    			if(EstimateActorAct&&actor.m_PrevActAnimate!=actor.GetSpriteCurAni()&&
									   actor.m_PrevActFrames!=actor.GetSpriteCurFrameIndex())
							{
									 // 检测攻击
								       boolean isAttackFrame = false; 
									   for(int j=0;j<actor.GetCurFrameCollideCount(false);j++)
									   {
										   // Collision box type 4 marks a frame that can deal
										   // damage.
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
											      // Control types 7 and 5 cannot be hit by the actor's
											      // melee attacks or magic.
											      if(target.m_ControlType==7||
											    		  target.m_ControlType==5)
											      {
											    	  continue;
											      }
											      int tx = target.GetSpriteLeftPos()-g_Global.m_MapManager.GetViewX();
							                  int ty = target.GetSpriteTopPos(false)-g_Global.m_MapManager.GetViewY();
							                  int tw = target.GetSpriteWidth();
							                  int th = target.GetSpriteHeight(false);
							                  // The target rectangle is converted to screen space,
							                  // so only targets visible on screen can be hit.
							                  if(ToolsManager.InsertRect(tx,ty,tw,th,0,0,Define.SCREEN_WIDTH,Define.SCREEN_HEIGHT))
							                  {
							                	  int dmg = actor.AttackEstimate(target,g_Global.m_ResManager.GetFormula(actor.m_ActPhaseIndex),m_BulletVec);
										          // A negative result from AttackEstimate skips all
										          // hit handling below.
										          if(dmg>=0)
										          {
										        	int dizzinesschange = 0;
										        	int dizzinesstime = 0;
										        	int vampirechange = 0;
										        	int vampirepecentage = 0;
										        	int money = 0;
										        	int exp = 0;
										        	// Equipment slot 4 (-1 when empty) adds bonuses from
										        	// its award list. Codes 6 and 7 are percent bonuses
										        	// on exp and money, codes 8 to 11 add to stun
										        	// chance, stun seconds, drain chance and drain
										        	// percent. Later entries with the same code
										        	// overwrite earlier ones.
										        	if(actor.m_EquipItem[4]!=-1)
										        	{
										                String[][] award = (String[][])g_Global.m_ResManager.GetAchievementData(actor.m_EquipItem[4],6);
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
							                        	int[] xy = target.GetFramePointData(framecount,0);
							                            // Bit 28 flags a damage variant passed to
							                            // AddStateNum as style 1; the low 28 bits are the
							                            // amount. For example 0x10000064 shows 100 in style
							                            // 1.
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
											        	randValue = ToolsManager.Rand(0,99);
											        	// Drain triggers when chance plus bonus is above
											        	// Rand(0,99), so a total of 100 always triggers. It
											        	// heals (percent + bonus) of the masked damage, e.g.
											        	// 20% of 150 heals 30.
											        	if(((actor.GetSPropertyValue(0)+vampirechange)>randValue))
											        	{
											        		actor.SetProperty(true,true,0,
											        				((actor.GetSPropertyValue(1)+vampirepecentage)*dmg)/100);
											        	}
											        	int turn = 0;
											        	boolean setted = false;
											        	randValue = ToolsManager.Rand(0,99);
										                // Control type 3 cannot be stunned. Stun length is
										                // in frames: (seconds + bonus) * Define.FPS.
										                if((actor.GetSPropertyValue(2)+dizzinesschange)>randValue&&
										                		target.m_ControlType!=3)
										                {
										    	          target.isDizziness = true;
										                  target.m_DizzyCount = 0;
										                  target.m_DizzyTimes = (actor.GetSPropertyValue(3)+dizzinesstime)*Define.FPS;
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
										                  // Without an attack match, an animation id of 1 mod
										                  // 4 turns the target to pose 1 and 3 mod 4 turns it
										                  // to pose 3. Any other id falls back to
										                  // SetAnimation(1).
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
										                	  target.SetAnimation(3);
										                  }
										                  else
										                  {
										                	  target.SetAnimation(1);
										                  }
										                }
										        	// Knockback direction comes from the actor's own
										        	// attack direction and overrides the stun result.
										        	// turn 3 means the actor faces left.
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
										            if(turn==3)
										            {
										                boolean canmove = true;
										    		  // The target is pushed by its property 11. If that
										    		  // puts it inside a visible block, it is moved back
										    		  // by property 11 + 2, ending 2 pixels on the other
										    		  // side of where it started.
										    		  target.SpriteMove(-target.GetPropertyValue(11,false),0);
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
											    	        	target.SpriteMove(target.GetPropertyValue(11,false)+2,0);
											    	        }
										            }
										            else
										            {
										                boolean canmove = true;
										    		  target.SpriteMove(target.GetPropertyValue(11,false),0);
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
											    	        	target.SpriteMove(-target.GetPropertyValue(11,false)-2,0);
											    	        }	
										            }
									                // 连击数
										        	AttackCombo(1);
										            // 伤害计算后播放特效
										            m_HitEffectVec.addElement(new HitEffect(target.GetSpriteLeftPos()+target.GetSpriteWidth()/2
									                  		,target.GetSpriteTopPos(true)+target.GetSpriteHeight(true)/2));
										    	    // Damage is applied as a negative delta to current
										    	    // property 0; zero or below counts as a kill.
										    	    dmg = -dmg;
							        		        target.SetProperty(true,true,0,dmg);
										    	    if(target.GetPropertyValue(0,true)<=0)
										    	    {
										    	    	// 检测任务
										    	    	CheckQuest(actor,target.m_PropertyIndex,-1,1);
										    	    	// 检测奖杯
										    	    	CheckAchievement(4,1);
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
									                	}
									                	//金钱
								                			int x = ToolsManager.Rand(target.GetSpriteX()-Define.TILE_SIZE*2,
								                					target.GetSpriteX()+Define.TILE_SIZE*2);
								                			int y = ToolsManager.Rand(target.GetSpriteY()-Define.TILE_SIZE*2,
								                					target.GetSpriteY()+Define.TILE_SIZE*2);
								                			// Every melee kill also leaves one money pickup
								                			// (Index -1).
								                			GetItem tmpitem = new GetItem(-1,x,y);
								                			m_GetItemVec.addElement(tmpitem);
									                	 
										    	    	target.isDead = true; 
										    	    	// Money and exp rewards are base + base*bonus/100,
										    	    	// e.g. 200 gold with a 10 bonus gives 220.
										    	    	actor.SetProperty(false,true,8,
										    	    			target.GetPropertyValue(8,false)+
										    	    			target.GetPropertyValue(8,false)*money/100);
										    	    	actor.SetProperty(false,true,7,
										    	    			target.GetPropertyValue(7,false)+
										    	    			target.GetPropertyValue(7,false)*exp/100);
										    	    }
											    	   g_Global.SetVibraScreen(true,1); 
										           }
							                  }	
										   }
									   }
							}
			    		}
			    		else
						{
			    			// Control types 7, 5 and 6 never act or attack.
			    			if(spr.m_ControlType==7||spr.m_ControlType==5||spr.m_ControlType==6)
			    			{
			    				continue;
			    			}
			    			// 眩晕中不行动
			    			if(spr.isDizziness)
			    			{
			    				// The post-increment keeps a stunned sprite idle until the counter
			    				// exceeds m_DizzyTimes, i.e. for m_DizzyTimes + 2 frames from a
			    				// count of 0.
			    				if(spr.m_DizzyCount++>spr.m_DizzyTimes)
			    				{
			    					spr.isDizziness = false;
			    					spr.m_DizzyCount = 0;
			    					spr.m_DizzyTimes = 0;
			    				}
			    				continue;
			    			}
							// Only the first combo entry of each direction counts as a monster
							// attack animation.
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
							       // Control type 2 needs no type 4 box; any new frame of its
							       // attack animation deals damage.
							       if(spr.m_ControlType!=2)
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
										   // While the actor is invincible the damage number still
										   // shows, but no health is lost.
										   if(!actor.isInvincible)
										   {
											   dmg = -dmg;
											   actor.SetProperty(true,true,0,dmg);
										   }
										   if(!Isefeat)
										   {
											   // Unless Isefeat is set, dropping to zero uses bag
											   // items whose item data has [10]==3 and a non-zero
											   // [2]. It stops once health reaches a third of the
											   // base value, e.g. 100 of 300. IsDead runs
											   // afterwards whatever the result.
											   if(actor.GetPropertyValue(0,true)<=0)
											   {
												   for(int m=0;m<actor.GoodsBag.size();m++)
												   {
													   int itemindex = ((Integer)(actor.GoodsBag.elementAt(m))).intValue();
													   if(actor.GetPropertyValue(0,true)>=actor.GetPropertyValue(0,false)/3)
														   break;
													   for(int n=0;n<g_Global.m_ResManager.GetItemCount(itemindex);n++)
													   {
														   if(g_Global.m_ResManager.GetItem(itemindex,1)[10]==3
																   &&g_Global.m_ResManager.GetItem(itemindex,1)[2]!=0)
														   {
															   actor.UseItem(itemindex);  // 使用物品
															   if(actor.GetPropertyValue(0,true)>=actor.GetPropertyValue(0,false)/3)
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
			    		if(spr.m_AccessMagicKey!=-1)
				    	{
				    		spr.ShellMagic(m_MagicVec);
				    	}
			    	}
			    	else
			    	{
			    		if(spr.isDead)
			    		{
			    			// m_ReFlushTimes -1 means a dead sprite never respawns. Otherwise it
			    			// comes back at its birth point with full property 0 and 1 after
			    			// m_ReFlushTimes frames.
			    			if(spr.m_ReFlushCount++>=spr.m_ReFlushTimes&&spr.m_ReFlushTimes!=-1)
				    		{
				    			spr.SetSpriteXY(spr.m_BornX,spr.m_BornY);
				    			spr.m_ReFlushCount = 0;
				    			spr.m_DizzyTimes = 0;
				    			spr.m_DizzyCount = 0;
				    			spr.isDead = false;
				    			spr.SetProperty(true,false,0,spr.GetPropertyValue(0,false));
				    			spr.SetProperty(true,false,1,spr.GetPropertyValue(1,false));
				    			// 使状态恢复
				    		}
			    		}
			    		
			    	}
				}
				g_Global.m_MapManager.Update();
				// 弓箭
		        for(i=0;i<m_BulletVec.size();i++)
		        {
		        	Bullet bullet = (Bullet)m_BulletVec.elementAt(i);
		        	// Bullets that dismiss are released and removed. The others hit only when
		        	// UpDate returns true, and are removed on that hit.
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
		    	    	    // This test reads the actor's invincibility, not the target's.
		    	    	    if(!actor.isInvincible)
		    	    	    {
		    	    	    	dmg = -dmg;
			        		    target.SetProperty(true,true,0,dmg);
		    	    	    }
			        		if(!Isefeat)
		    	    	    {
		    	    	    	if(target.GetPropertyValue(0,true)<=0)
				    	    	{
				    	    		for(int m=0;m<actor.GoodsBag.size();m++)
					    	    	{
					    	    		int itemindex = ((Integer)(actor.GoodsBag.elementAt(m))).intValue();
					    	    		if(actor.GetPropertyValue(0,true)>=actor.GetPropertyValue(0,false)/3)
					    	    		break;
					    	    		for(int n=0;n<g_Global.m_ResManager.GetItemCount(itemindex);n++)
					    	    		{
					    	    			if(g_Global.m_ResManager.GetItem(itemindex,1)[10]==3
					    	    					&&g_Global.m_ResManager.GetItem(itemindex,1)[2]!=0)
											{
												actor.UseItem(itemindex);  // 使用物品
												if(actor.GetPropertyValue(0,true)>=actor.GetPropertyValue(0,false)/3)
								    	    		break;
											}
					    	    		}
					    	    	}
				    	    	}
		    	    	    	IsDead(actor);
		    	    	    }
			        		boolean sethurt = false;
			        		boolean Setted = false;
			        		// Only control types 0, 1 and 2 get a hurt reaction, and only when
			        		// m_PropertyData[10][0] is non-zero. The reaction also resets the
			        		// target's attack combo counters.
			        		if(target.m_ControlType==0||target.m_ControlType==1
			        			||target.m_ControlType==2)
			        		{
			        			sethurt = true;
			        		}
			        		for(int m=0;m<target.m_AttackCombo.length;m++)
		                    {
		                	  if(target.GetSpriteCurAni()
		                			  ==Define.SPRITE_ATTACK_RIGHT[m]&&sethurt&&target.m_PropertyData[10][0]!=0)
		                	  {
		                		  target.SetSpriteAniPlayTimes(13,1,1);
		                		  Setted = true;
		                		  break;
		                	  }
		                	  else if(target.GetSpriteCurAni()
		                			  ==Define.SPRITE_ATTACK_LEFT[m]&&sethurt&&target.m_PropertyData[10][0]!=0)
		                	  {
		                		  target.SetSpriteAniPlayTimes(15,1,3);
		                		  Setted = true;
		                		  break;
		                	  }
		                    }
		        			if(!Setted&&target.m_PropertyData[10][0]!=0)
		        			{
		        				if(target.GetSpriteCurAni()%4==
			                	  1&&sethurt&&target.m_PropertyData[10][0]!=0)
			                     {
			                	  target.SetSpriteAniPlayTimes(13,1,1);
		                           }
		        			    else if(target.GetSpriteCurAni()%4==
					                	  3&&sethurt&&target.m_PropertyData[10][0]!=0)
				                 {
					                	  target.SetSpriteAniPlayTimes(15,1,3);
				                	       }
		        			}
		                  if(sethurt&&target.m_PropertyData[10][0]!=0)
		                  {
		                	  for(int m=0;m<target.m_AttackCombo.length;m++)
			                    {
			                	  target.m_AttackCombo[m] = 0;
		                      }
			        			target.isHurt = true;
		                  }
				    		m_BulletVec.removeElement(bullet);
				    		i--;
		        		}
		        	}
		        }
		        for(i=0;i<m_MagicVec.size();i++)
		        {
		        	Magic magic = (Magic)m_MagicVec.elementAt(i);
		        	magic.Update();
		        	//落雷伤血
		        	if(magic.GetMagicData().m_magictype==1)   //当是落雷类型的时候要多加一个参数
		            {
		            	if((magic.m_PrevActAnimate==magic.GetMagicAni().getCurrentAni())&&
		            			(magic.m_PrevActFrames==magic.GetMagicAni().getCurrentFrame()))
		            	{
		            		continue;
		            	}
		            }
		            // Target type 0 hits the actor; any other value hits every eligible monster.
		            if(magic.GetTargetType()==0)
		        	{
		        	    if(magic.MagicEstimate(actor))
		        	    {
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
			        		    actor.SetProperty(true,true,0,dmg);
		    	    	    }
		    	    	    if(!Isefeat)
		    	    	    {
		    	    	    	if(actor.GetPropertyValue(0,true)<=0)
				    	    	{
				    	    		for(int m=0;m<actor.GoodsBag.size();m++)
					    	    	{
					    	    		int itemindex = ((Integer)(actor.GoodsBag.elementAt(m))).intValue();
					    	    		if(actor.GetPropertyValue(0,true)>=actor.GetPropertyValue(0,false)/3)
					    	    		break;
					    	    		for(int n=0;n<g_Global.m_ResManager.GetItemCount(itemindex);n++)
					    	    		{
					    	    			if(g_Global.m_ResManager.GetItem(itemindex,1)[10]==3
					    	    					&&g_Global.m_ResManager.GetItem(itemindex,1)[2]!=0)
											{
												actor.UseItem(itemindex);  // 使用物品
												if(actor.GetPropertyValue(0,true)>=actor.GetPropertyValue(0,false)/3)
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
					      if(target.m_ControlType==7||
					    		  target.m_ControlType==5)
					      {
					    	  continue;
					      }
		    	     		int sx = target.GetSpriteLeftPos()-g_Global.m_MapManager.GetViewX();
				            int sy = target.GetSpriteTopPos(false)-g_Global.m_MapManager.GetViewY();
				            int sw = target.GetSpriteWidth();
				            int sh = target.GetSpriteHeight(false);
			            	int rr = sx+sw/2;
				            int re = sy+sh/2;
		    	     		// A monster counts as on screen while at least half of it is inside
		    	     		// the screen.
		    	     		if((sx>=-sw/2)&&(sy>=-sh/2)&&(rr<=Define.SCREEN_WIDTH)&&(re<=Define.SCREEN_HEIGHT))
		    	     		{
		    	     			if(magic.MagicEstimate(target))
			    	     		{	
		    	     				int money = 0;
		    	     				int exp = 0;
		    	     			    if(actor.m_EquipItem[4]!=-1)
		    	              	    {
		    	     			    	String[][] award = (String[][])g_Global.m_ResManager.GetAchievementData(actor.m_EquipItem[4],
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
				        		target.SetProperty(true,true,0,dmg);
				        		if(target.GetPropertyValue(0,true)<=0)
					    	    {
				        			// 检测任务
							    	CheckQuest(actor,target.m_PropertyIndex,-1,1);
							    	// 检测奖杯
							    	CheckAchievement(4,1);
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
			            	             // Magic kills scatter money within one tile, and only
			            	             // when the target has a drop table.
			            	             int x = ToolsManager.Rand(target.GetSpriteX()-Define.TILE_SIZE,
			                					target.GetSpriteX()+Define.TILE_SIZE);
			            	             int y = ToolsManager.Rand(target.GetSpriteY()-Define.TILE_SIZE,
			                					target.GetSpriteY()+Define.TILE_SIZE);
			                		     GetItem tmpitem = new GetItem(-1,x,y);
			                		     m_GetItemVec.addElement(tmpitem);
		                        	}
							    	target.isDead = true; 
							    	actor.SetProperty(false,true,8,target.GetPropertyValue(8,false)+target.GetPropertyValue(8,false)*money/100);
							    	// Exp from magic kills is granted only while property 9 is
							    	// below Define.MAXLEVEL.
							    	if(actor.GetPropertyValue(9,false)<Define.MAXLEVEL)
		    	    	            {
							    	   actor.SetProperty(false,true,7,target.GetPropertyValue(7,false)+
			    	    			   target.GetPropertyValue(7,false)*exp/100);
		    	    	            }
					    	}			        		
			    		}
		    	    }
		        	}
		        	}
		        	// Magic is removed only once Release reports it done, after its hits for this
		        	// frame.
		        	if(magic.Release())
		        	{
		        		m_MagicVec.removeElement(magic);
		        		i--;
		        	}
		        }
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
		        
		        m_MsgQueue.Update();
		        m_AniDizziness.Update();
		        m_LvUpEffect.Update();
		        m_LvUpEffect.UpdateSetAniPlayTimes();
				break;
			// In state 1 only the menu animation advances; the scene logic is paused.
			case 1:
				m_MenuAni.Update();
				break;
		}
	}
}
