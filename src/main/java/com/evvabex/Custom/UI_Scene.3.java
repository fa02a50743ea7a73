package com.evvabex.Custom;

import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.evvabex.Extend.Define;
import com.evvabex.Extend.Framework;
import com.evvabex.arpgengine.AniManager;
import com.evvabex.arpgengine.HelpManager;
import com.evvabex.arpgengine.MapManager;
import com.evvabex.arpgengine.ResManager;
import com.evvabex.arpgengine.ToolsManager;
import java.util.Vector;

/**
 * Scene renderer. Paint draws the map, dropped items, sprites, effects, bullets, magic, HUD and
 * messages in that order. Then, depending on m_CurrentLogicState, it draws the black cover, the
 * menu overlay and the flash. Later layers cover earlier ones.
 */
public class UI_Scene implements Framework {
	/**
	 * While true, cursors, highlights, the skill arrow and info text are not drawn.
	 */
	public static boolean isMove;//UI 移动中,不能选择物品
	public static Vector m_SprVec;
	public Vector m_BulletVec=new Vector();
	public Vector m_MagicVec=new Vector();
	public Vector m_GetItemVec=new Vector();
	public Vector m_HitEffectVec=new Vector();
	public Image m_ShowImg=null;
	public Image m_KillImg=null;
	public Image m_ComboImg=null;
	public Image m_DropItemIcon=null;
	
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
	 * Each animation frame is held for four Update calls, because the frame index is num>>2. With
	 * m_HitEffect_MaxFrame at 5, Release turns true after 20 updates (20>>2 = 5). All instances
	 * share the one m_HitEffect animation, so Draw must set the frame and position on every call.
	 */
	public class HitEffect{
		public HitEffect(int x,int y){
			this.x=x;
			this.y=y;
			num=0;
		}
		public void Draw(Graphics g,int offx,int offy){
			m_HitEffect.SetStartFrame(num>>2);
			m_HitEffect.SetPostion(this.x, this.y);
			m_HitEffect.DrawAnimation(g, offx, offy);
		}
		public void Update(){
			num++;
		}
		public boolean Release(){
			return ((num>>2)>=m_HitEffect_MaxFrame);
		}
		public int m_sprIndex;
		public int x,y;
		public int num;
	}
	
	/**
	 * This is shared by every scroll bar drawn in the menus.
	 */
	public int m_CurScrollBarMoveTimes=0;
	
	public static int[] m_FlashColor;
	
	public boolean m_OpenScene=false;
	
	public boolean m_FlashScreen=false;
	
	public boolean m_ActorLvUp=true;
	
	MapManager m_ScrollMap=null;
	
	MessageQueues m_MsgQueue=null;
	
	public AniManager m_LvUpEffect=null;
	
	/**
	 * One item list per shop tab, and each list may be null.
	 */
	public short[][] m_Shop=new short[3][];
	
	public Vector m_ShowItem=new Vector();
	
	public Image [] m_ItemIcon=null;
	
	/**
	 * One scroll offset is shared by every info box, so switching boxes keeps the previous offset
	 * until it resets.
	 */
	private int m_InfoY=0;
	
	/**
	 * JIANGE is the line spacing used for scroll limits and must be non-zero whenever an info box
	 * is drawn.
	 */
	private static byte JIANGE;
	
	public AniManager m_MenuAni=null;
	
	public int m_CurrentLogicState=0;
	
	public int m_AchievementSubState=0;
	
	public int m_ItemSubState=0;
	
	public int m_ItemNum=0;
	
	public int m_QuestSubState=0;
	
	public int m_SkillSubState=0;
	
	public int m_SystemMenuIndex=0;
	public int m_SkillIndex=0;
	public int m_SkillShowIndex=0;
	public int m_ItemTypeIndex=0;
	public int m_QuestTypeIndex=0;
	public int m_QuestShowIndex=0;
	public int m_SelectBoardIndex=0;
	public int m_AchievementIndex=0;
	public int m_QuestIndex=0;
	public int m_ItemUseIndex=0;
	public int m_ItemShowIndex=0;
	/**
	 * All menu reference points and collision boxes are offsets from the screen centre.
	 */
	private int m_UIReferencePosX=Define.SCREEN_WIDTH/2;
	private int m_UIReferencePosY=Define.SCREEN_HEIGHT/2;
	
	public Image[] m_UIImage=null;
	public Image m_AchievementIcon=null;
	public Image m_EquipIcon=null;
	public Image m_MoneyImg=null;
	public HelpManager m_help=null;
	/**
	 * The number of cells in m_UIImage[6].
	 */
	public static int SYSTEMCOUNT;
	
	/**
	 * When m_help is set, it replaces the whole scene. Otherwise m_SprVec element 0 must be a
	 * Sprite, since it is used as the actor.
	 */
	public void Paint(Graphics g){
		if(m_help==null){
			Sprite actor=(Sprite)m_SprVec.elementAt(0);
			g.setColor(0x000000);
			g.fillRect(0, 0, Define.SCREEN_WIDTH,Define.SCREEN_HEIGHT);
		
			// With a scroll map, that map is drawn first and the current map follows with argument
			// TILE_SIZE*6. Without one, only the current map is drawn.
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
				// Items with Index -1 are drawn one icon width higher than other items.
				if(item.Index==-1){
					g.setClip(item.DrawX-g_Global.m_MapManager.GetViewX(), item.DrawY-g_Global.m_MapManager.GetViewY(), m_DropItemIcon.getWidth(), m_DropItemIcon.getWidth());
					g.drawImage(m_DropItemIcon, item.DrawX-g_Global.m_MapManager.GetViewX(), item.DrawY-g_Global.m_MapManager.GetViewY()-m_DropItemIcon.getWidth(), 18);
				}
				else{
					g.setClip(item.DrawX-g_Global.m_MapManager.GetViewX(), item.DrawY-g_Global.m_MapManager.GetViewY(), m_DropItemIcon.getWidth(), m_DropItemIcon.getWidth());
					g.drawImage(m_DropItemIcon, item.DrawX-g_Global.m_MapManager.GetViewX(), item.DrawY-g_Global.m_MapManager.GetViewY(), 18);
				}
			}
			// The item loop leaves a small clip, so it must be reset before sprites are drawn.
			g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			// Sprite group 5 is drawn before groups 0 to 4, so it lies beneath them.
			DrawSprite(g,5);
			for(int i=0;i<5;i++){
				DrawSprite(g, i);
			}
		
			// The flag starts true, so m_LvUpEffect must exist before the first Paint. The flag
			// clears once the animation reports completion.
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
		
			// The combo is drawn only while AttackCombo(-1) is non-zero. The value is fetched
			// again for the digits, which are one tenth of m_ComboImg wide each.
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
		
		
			// An unopened scene is blacked out over everything drawn so far. Menus and the flash
			// drawn after this still appear.
			if(!m_OpenScene){
				g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
				g.setColor(0x000000);
				g.fillRect(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			}
		
			switch(this.m_CurrentLogicState){
			case 0:
				break;
			case 1:
				// Any exception while drawing the menu is printed and swallowed. The rest of that
				// panel is skipped, but the screen flash below still draws.
				try{
					g.setClip(0,0,Define.SCREEN_WIDTH,Define.SCREEN_HEIGHT);
					m_MenuAni.DrawAnimation(g, -1, -1);
			
					switch(this.m_MenuAni.getCurrentAni()){
					case 0:
						{
							// m_UIImage[6] is a vertical strip of SYSTEMCOUNT equal cells. The
							// clip shows one cell, and the image is lifted by index times the cell
							// height. With a 240 px strip and SYSTEMCOUNT 6, each cell is 40 px
							// and index 2 is drawn 80 px higher. SYSTEMCOUNT must not be 0.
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
						// m_UIImage[10] holds six title cells. Menu animation n (1 to 6) shows
						// cell n-1.
						g.drawImage(this.m_UIImage[10], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 0), m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 0)
								-(this.m_UIImage[10].getHeight()/6)*0, 18);
						g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
				
						int lv=actor.GetPropertyValue(9,false);
						int curHP=actor.GetPropertyValue(0,true);
						int MaxHP=actor.GetPropertyValue(0,false);
						// The percentage is truncated to a whole number before scaling to the bar
						// width. Example: 37 of 120 HP gives 3700/120 = 30, and 30*80/100 = 24 px
						// on an 80 px bar. A MaxHP, MaxMP or MaxEXP of 0 throws
						// ArithmeticException, which the catch below absorbs; the rest of the
						// panel is then skipped.
						int hpBar=((curHP*100)/MaxHP)*this.m_UIImage[13].getWidth()/100;
						int curMP=actor.GetPropertyValue(1,true);
						int MaxMP=actor.GetPropertyValue(1,false);
						int mpBar=((curMP*100)/MaxMP)*this.m_UIImage[14].getWidth()/100;
						int curEXP=actor.GetPropertyValue(7,false);
						// Below Define.MAXLEVEL the next-level requirement is Exp[lv]. At MAXLEVEL
						// the last entry, Exp[lv-1], is shown instead, so Exp needs MAXLEVEL
						// entries.
						int MaxEXP=Define.Exp[lv<Define.MAXLEVEL?lv:lv-1];
						int expBar=((curEXP*100)/MaxEXP)*this.m_UIImage[15].getWidth()/100;
						int actplus=0,defplus=0,critplus=0,hittingplus=0,hedgeplus=0;
						if(actor.m_EquipItem[4]!=-1){
							String[][] award=(String[][])g_Global.m_ResManager.GetAchievementData(actor.m_EquipItem[4], 6);
							// Each award row is {type, value} as strings. Types 1 to 5 set a
							// bonus, and later rows of the same type overwrite earlier ones rather
							// than adding to them. Other types are ignored. A non-numeric field
							// throws NumberFormatException into the catch below.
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
						// Attack and defence bonuses are percentages, while crit, hit and dodge
						// bonuses are flat. Example: base attack 150 with actplus 20 gives
						// 150*120/100 = 180.
						int act=actor.GetPropertyValue(2,false)*(actplus+100)/100;
						int def=actor.GetPropertyValue(3,false)*(defplus+100)/100;
						int crit=actor.GetPropertyValue(6, false)+critplus;
						int xiuwei=actor.m_SkillPoint;
						int hitting=actor.GetPropertyValue(4,false)+hittingplus;
						int hedge=actor.GetPropertyValue(5,false)+hedgeplus;
	//********************** 	绘制主UI数据
						
						int achievementindex=actor.m_EquipItem[4];
						if(achievementindex!=-1){
							// IconIndex is 1-based in the 9-cell m_AchievementIcon strip.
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
						// m_UIImage[16] is cut into 11 glyphs, while m_UIImage[11] and m_MoneyImg
						// are cut into 10.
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
						ToolsManager.DrawNumber(g, m_MoneyImg, actor.GetPropertyValue(8, false),m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 16),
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
						ToolsManager.DrawNumber(g, m_MoneyImg, actor.GetPropertyValue(8, false),m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 34),
								m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 34), m_MoneyImg.getWidth()/10, m_MoneyImg.getHeight(), 18);
						if(!isMove){//如果不移动
							g.drawImage(this.m_UIImage[7], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_SkillIndex+4),  
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_SkillIndex+4), 18);
							
							// The arrow bobs by uparrnum pixels. After the first frame the offset
							// cycles between 0 and -5: it counts down until it passes -4, then up
							// until it passes -1. It only advances while this panel is painted and
							// not moving.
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
						
						// This is the skill under the cursor (m_SkillIndex rows below
						// m_SkillShowIndex). Its name and description fill the info box, and its
						// level requirement feeds the select board.
						ResManager.MagicData magic=g_Global.m_ResManager.GetMagic(actor.m_Skill[m_SkillIndex+this.m_SkillShowIndex]);
						for(int i=0;i<3;i++){
							// Three skill rows are visible, starting at m_SkillShowIndex. A slot
							// value of 0 or less is empty and is covered with a dark fill over
							// collision box i+2.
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
								// m_UIImage[19] is a column of square icon cells, and icon is the
								// 0-based cell index.
								g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+1), m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+1), 
										this.m_UIImage[19].getWidth(),this.m_UIImage[19].getWidth());
								g.drawImage(this.m_UIImage[19],  m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+1) , 
										 m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+1)-this.m_UIImage[19].getWidth()*icon
										, 18);
								g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
								// Row i places its level pips at reference points 7+9i upward, so
								// up to 9 pips fit before row i+1's points begin.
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
						int showline=rw/Define.FONTWIDTH;			
						if(!isMove){
							String info=magic.m_magicname+magic.m_magicdescript;
							if(info!=null){
								int linecount=0;
								// Wrapping goes by character count, not by word. The line count is
								// len/showline rounded up, so 25 characters at showline 10 make 3
								// lines. showline is 0 if collision box 0 is narrower than
								// Define.FONTWIDTH, and the % then throws.
								if(info.length()%showline==0){
									linecount=info.length()/showline;
								}
								else{
									linecount=info.length()/showline+1;
								}
								// The text scrolls only if it has more lines than rh/JIANGE fit.
								// m_InfoY rises by one pixel per Paint. The test sees the value
								// before the increment, and once that passes JIANGE*linecount the
								// offset resets to -rh so the text comes in again from the bottom.
								// Short text pins the offset at 0.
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
									// A backslash followed by a digit picks
									// Define.TEXT_COLOR[digit], and both escape characters are
									// skipped. Glyph positions still come from the raw index, so
									// those two characters take up two empty cells in the grid. A
									// character right after an escape is drawn as-is, even if it
									// is another backslash.
									if(info.charAt(i)=='\\'&&(info.charAt(i+1)-48>=0&&9>=info.charAt(i+1)-48)){
										g.setColor(Define.TEXT_COLOR[info.charAt(i+1)-48]);
										i+=2;
									}
									g.drawChar(info.charAt(i), rx+(i%showline)*Define.FONTWIDTH, ry+(i/showline)*Define.FONTHEIGHT-m_InfoY, 18 );			
								}
							}	
						}
						
						if(this.m_SkillSubState==1){
							int lvuprequire=magic.m_magiclvrequire;
							this.DrawSelectBoard(g,lvuprequire,10,new int[]{2,5},m_SelectBoardIndex);
						}
						int skillcount=0;
						// This counts only the leading non-zero skill slots, at most 4, and stops
						// at the first 0. The scroll bar appears only when all four are filled.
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
						// The last equip slot is skipped here. Slot 4 holds the worn achievement,
						// not an item.
						for(int i=0;i<actor.m_EquipItem.length-1;i++){
							if(actor.m_EquipItem[i]!=-1){
								int itemindex=actor.m_EquipItem[i];
								// Item field 10 selects the icon sheet in m_ItemIcon, and field 0
								// selects the 0-based square cell within it.
								int itemtype=g_Global.m_ResManager.GetItem(itemindex,1)[10];
								int itemicon=g_Global.m_ResManager.GetItem(itemindex,1)[0];
								g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+6)+1, 
										m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+6)+1, m_ItemIcon[itemtype].getWidth(), m_ItemIcon[itemtype].getWidth());
								g.drawImage(this.m_ItemIcon[itemtype], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), i+6)+1, 
										m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), i+6)+1
										-(this.m_ItemIcon[itemtype].getWidth())*itemicon, 18);
							}
						}
						// The backpack grid is 5 columns by 3 rows, and m_ItemShowIndex is the
						// first visible row. Row 2 shows m_ShowItem entries 10 to 24, stopping at
						// the end of the vector.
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
							g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_ItemTypeIndex+1), 
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_ItemTypeIndex+1), m_UIImage[8].getWidth(), m_UIImage[8].getHeight()/5);
							g.drawImage(this.m_UIImage[8], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_ItemTypeIndex+1)
									, m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_ItemTypeIndex+1)-(this.m_UIImage[8].getHeight()/5)*m_ItemTypeIndex, 18);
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
								// m_EquipItem[m_ItemTypeIndex] is read before the <3 test, so
								// m_ItemTypeIndex must stay within the array even on tab 3.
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
							// Substates 4, 6 and 7 index m_ShowItem without the bound check used
							// above. The cursor must point at an existing item before these
							// substates are entered.
							int itemindex=(Integer)this.m_ShowItem.elementAt(m_ItemUseIndex+m_ItemShowIndex*5);
							DrawRefinery(g,3,actor,itemindex);
						}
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
							DrawBuySellBoard(g,GetItemName(itemindex),g_Global.m_ResManager.GetItem(itemindex,1)[9]/4,this.m_ItemNum,false);
						}
						// The scroll bar appears only past 15 items (three full rows). Rows are
						// size/5 rounded up, so 17 items give 4 rows and 3 scroll steps.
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
						ToolsManager.DrawNumber(g, m_MoneyImg, actor.GetPropertyValue(8, false),m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 24),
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
						
						if(actor.m_EquipItem[4]!=-1){
							int pointIndex=(Integer)g_Global.m_ResManager.GetAchievementData(actor.m_EquipItem[4], 3);
							g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
							g.drawImage(m_EquipIcon,  m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), pointIndex), 
									  m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), pointIndex), 18);
						}
				
						if(this.m_AchievementSubState==1||this.m_AchievementSubState==2){
							g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
							this.DrawFrame(g, m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_AchievementIndex+1), 
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_AchievementIndex+1), 50, 50);
							// This finds the first unlocked achievement whose slot equals the
							// cursor slot. If none matches, achievementIndex stays 0 and
							// achievement 0's text is shown.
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
						ToolsManager.DrawNumber(g, m_MoneyImg, actor.GetPropertyValue(8, false),m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 10),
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
				
						if(!isMove){//如果不移动
							g.setClip(m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_ItemTypeIndex+1), 
									m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_ItemTypeIndex+1), m_UIImage[8].getWidth(), m_UIImage[8].getHeight()/5);
							g.drawImage(this.m_UIImage[8], m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), m_ItemTypeIndex+1)
									, m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), m_ItemTypeIndex+1)-(this.m_UIImage[8].getHeight()/5)*(m_ItemTypeIndex+1), 18);
						}
						ToolsManager.DrawNumber(g, m_MoneyImg, actor.GetPropertyValue(8, false),m_UIReferencePosX+this.m_MenuAni.getRefrencePointX(this.m_MenuAni.getSequenceFrame(), 19),
							m_UIReferencePosY+this.m_MenuAni.getRefrencePointY(this.m_MenuAni.getSequenceFrame(), 19), m_MoneyImg.getWidth()/10, m_MoneyImg.getHeight(), 18);
				
						//刷新商店界面
						int shopindex=0;
						int itemindex=0;
						// Tabs 0 to 2 map to shops 0 to 2. Any other tab index falls through to
						// shop 0.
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
						ToolsManager.DrawNumber(g, m_MoneyImg, actor.GetPropertyValue(8, false),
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
						for(int i=0;i<g_Global.m_ResManager.GetQuestSize(m_QuestTypeIndex+1)&&i<4;i++){
							String name;
							// GetQuestState takes index then type, but GetQuestData takes type
							// then index. States above 1 reveal the name, and lower states show a
							// placeholder.
							if(g_Global.m_ResManager.GetQuestState(m_QuestShowIndex+i,m_QuestTypeIndex+1)>1){
								name=(String)g_Global.m_ResManager.GetQuestData(m_QuestTypeIndex+1,m_QuestShowIndex+i, 1);
							}
							else{
								name="？？？？";
							}
							if(name!=null){
								// State 4 shows the left half of m_UIImage[18]. Any other state
								// shifts the image left so the right half fills the clip.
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
								// Quest field 9 is converted through toString and parsed as the
								// first DrawSelectBoard argument.
								this.DrawSelectBoard(g,Integer.parseInt(g_Global.m_ResManager.GetQuestData(m_QuestTypeIndex+1, m_QuestShowIndex+m_QuestIndex, 9).toString()),11,new int[]{8,9,5},this.m_SelectBoardIndex);
							}
						}
					
						// Each quest is one scroll line, so the bar gets count-1 steps.
						if(g_Global.m_ResManager.GetQuestSize(m_QuestTypeIndex+1)>4){
							int itemline=g_Global.m_ResManager.GetQuestSize(m_QuestTypeIndex+1);
							int rx = m_UIReferencePosX+this.m_MenuAni.getCollidesX(this.m_MenuAni.getSequenceFrame(), 1);
							int ry = m_UIReferencePosY+this.m_MenuAni.getCollidesY(this.m_MenuAni.getSequenceFrame(), 1);
							int rw = this.m_MenuAni.getCollidesWidth(this.m_MenuAni.getSequenceFrame(), 1);
							int rh = this.m_MenuAni.getCollidesHeight(this.m_MenuAni.getSequenceFrame(), 1);
							g.setClip(rx, ry, rw, rh);	
							this.DrawScrollBar(g, rx+rw/2, ry, ry+rh, itemline-1, this.m_CurScrollBarMoveTimes);
						}
						// Lines are 20 px apart. With 3 requirements, they sit at 70, 90 and 110,
						// offy becomes 110, the reward header goes at 130 and the first reward at
						// 150. With no requirements, the header goes at 90.
						if(this.m_QuestSubState==3){
						//显示任务详细
						int offy=70;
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
								// A requirement row is {type, id, needed, have}. Type 1 is a kill
								// count named through GetPropertyName, and anything else is an
								// item.
								g.drawString("需要杀死"+g_Global.m_ResManager.GetPropertyName(questneed[i][1])+":"+questneed[i][3]+"/"+questneed[i][2], 5, i*20+offy, 18);
							}
							else{
								g.drawString("需要得到"+GetItemName(questneed[i][1])+":"+questneed[i][3]+"/"+questneed[i][2], 5, i*20+offy, 18);
							}
							if(i==(questneed.length-1)){
								offy+=i*20;
							}
						}
						offy+=20;
						g.drawString("任务奖励：", 5, offy, 18);
						offy+=20;
						for(int i=0;i<questaward.length;i++){
							// Award types outside 1 to 4 draw nothing but still take up their 20
							// px row.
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
			// This state leaves the clip at collision box 0 unless the flash below resets it.
			case 2:
				{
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
			// Flash is painted last, over menus too. m_FlashColor needs at least three entries.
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
	 * When false, no map is drawn and the background stays black.
	 */
	public static boolean isShowmap;
	
	public Image m_uparr=null;//技能箭头
	
	/**
	 * Direction of the skill arrow's bob: true moves up.
	 */
	public boolean uparr=false;
	
	/**
	 * Vertical pixel offset of the skill arrow, from -5 to 1.
	 */
	public byte uparrnum=0;

}
