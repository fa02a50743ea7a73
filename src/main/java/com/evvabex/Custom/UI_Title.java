/*
 * The title screen of the game drives everything from the startup movie to starting or loading a
 * game. A single menu animation holds the screen state: its current sequence index is one of the
 * UI_ constants, and it is switched with SetAnimation. CreateRes resets script memory, builds the
 * animation, starts or mutes music, picks a recommended URL entry and loads the menu strip image.
 * Update advances the movie. KeyProcess turns input into state changes, and pointerPressed turns
 * taps into keys before calling KeyProcess. Paint draws the animation and the state overlay, then
 * the help, URL page and "initializing" layers in that order.
 */
package com.evvabex.Custom;

import cn.telvebex.gamebilling.api.GameInterface;

import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.game.Engine.Manager;
import com.game.Engine.Midlet;
import com.evvabex.Extend.Define;
import com.evvabex.Extend.Framework;
import com.evvabex.Extend.Script;
import com.evvabex.Other.Instance;
import com.evvabex.arpgengine.AniManager;
import com.evvabex.arpgengine.HelpManager;
import com.evvabex.arpgengine.InputManager;
import com.evvabex.arpgengine.MediaManager;
import com.evvabex.arpgengine.ScriptManager;
import com.evvabex.arpgengine.SysManager;
import com.evvabex.arpgengine.ToolsManager;

import java.io.InputStream;

/**
 * The UI_ constants are animation sequence indices, so the screen state and the drawn animation
 * never disagree.
 */
public class UI_Title implements Framework
{
	/**
	 * 游戏标题菜单
	 *
	 */
	////////////////////////////////////////////////////////////////////////////////////////Global Variable
	/**
	 * UI控制
	 */
	public static final byte	UI_STARTMOVIE       	=    0;	//开机动画
	public static final byte	UI_LOGOBACK		    	=    1;	//标题画面，按任意键进入菜单
	public static final byte	UI_MENU       	        =    2;	//主菜单界面
	public static final byte    UI_MUSIC                =    3;  //选择音乐界面
	public static final byte    UI_LOADGAME             =    4;  //选择存档界面
	/**
	 * Menu items, strings and selection boxes are all placed at this screen-centre point plus a
	 * per-frame reference point or collision box taken from the animation.
	 */
	private int                 m_UIReferencePosX	    = Define.SCREEN_WIDTH/2;	//屏幕参考基准点X坐标
	private int                 m_UIReferencePosY	    = Define.SCREEN_HEIGHT/2;	//屏幕参考基准点Y坐标
    //声音播放设置
	private MediaManager        m_SelectSound		    = null;		//声音类(选择)
	private MediaManager        m_ConfirmSound		    = null;		//声音类(确定)
    //帮助菜单
	public  HelpManager			m_help					= null;
	private Image               m_Logoback              = null;

	//系统菜单资源参数定义

	public  static final byte	SYSTEMCOUNT             = 9;		//菜单图片中的菜单项数

	/**
	 * A vertical strip of SYSTEMCOUNT equal-height rows; Paint clips to one row at a time.
	 */
	private Image               m_menu 		            = null;
	/**
	 * An index into function, not into the strip, kept in 0..function.length-1.
	 */
	public byte                 m_SystemMenuIndex	    ;		//菜单控制指针
	
	/**
	 * Maps a menu position to both the strip row drawn and the action in KeyProcess, so rows 2 and
	 * 7 of the strip are never shown. For example, position 2 gives value 3, which is "more games"
	 * and strip row 3.
	 */
	private byte[]				function				= new byte[]{0,1,3,4,5,6,8};

    //启动菜单动画
	public AniManager           m_MenuAni			    = null;

	//定义系统系统参数
	public int                  m_FrameCount	        = 0;	//动画帧数

	/**
	 * Set on the first CreateRes so the platform music setting is applied only once.
	 */
	boolean fristIn = true;
	/**
	 * Once set, Paint hides everything behind the initializing message, and only CreateRes clears
	 * it.
	 */
	boolean StartGame = false;
	/**
	 * 1 when the slot screen was opened for a new game, 0 when it was opened for loading.
	 */
	private int m_StartGameState = 0;

	/**
	 * The save slot, 0 or 1; the record number used is this value plus 1.
	 */
	public  byte                m_RMSSelect     ;		//选择指针
	/**
	 * While true, the URL page replaces menu handling in KeyProcess and pointerPressed.
	 */
	boolean m_EixtUrl           = false;
	public  Image               m_WapPic        = null;
	/**
	 * m_urllist holds triples: element 3i is the text, 3i+1 is the address and 3i+2 is an image
	 * resource name, which is empty when there is no image.
	 */
	public  int                 m_UrlIndex      = 0;
	public  String              m_UrlStr        = null;
	/**
	 * The page of URL text shown, with three lines per page.
	 */
	public  int                 m_UrlStrShowPageIdx = 0;

	public UI_Title()
	{
		// 启动脚本
		g_Global.m_ScriptManager.AddCommand(new String[][]{{"`1", "3"}}, false);
	}

	///////////////////////////////////////////////////////////////////////////////////Implemented Method
	/**
	 * @description 载入资源文件
	 */
	public void CreateRes() throws Exception
	{
		// Re-entering the title must not keep an earlier "initializing" overlay or new-game mode.
		m_StartGameState = 0;
		StartGame = false;
		//载入重置……
		for (int i = 0; i < ScriptManager.m_Mem.length; i++)
		{
			// Clears every script memory slot so each new or loaded game starts from zeros.
			ScriptManager.m_Mem[i] = 0;
		}
		
		// 创建菜单动画
		if (m_MenuAni == null)
			m_MenuAni = new AniManager("/system/1/1.sp2", "/system/1/1");
		
		// Only the first entry follows the platform's music setting; later entries keep whatever
		// mute state the player left.
		if(fristIn)
		{
			if (GameInterface.isMusicEnabled())
			{
				g_Global.m_MediaManager.SetMute(false);
				g_Global.m_MediaManager.Play(0, "audio/midi", null, -1);
			}
			else
			{
				g_Global.m_MediaManager.SetMute(true);
			}
			fristIn = false;
			m_MenuAni.SetAnimation(UI_STARTMOVIE);
		}
		else
		{
			// Both branches start the movie, so it replays on every return to the title.
			m_MenuAni.SetAnimation(UI_STARTMOVIE);
		}
		// 设置动画参考点坐标
		m_MenuAni.SetPostion(m_UIReferencePosX, m_UIReferencePosY);

		// 初始化菜单参数
		m_SystemMenuIndex = 0;
		// Update compares m_FrameCount/3 with the sequence length, so the count must restart with
		// the movie.
		m_FrameCount = 0;
		
		g_Global.m_ScriptManager.AddCommand(new String[][]{{"`1", "1"}}, false);

		// 随机选取一条推荐网址（每条占三项：文字、地址、图片）
		if(g_Global.m_urllist != null)
		{
			// The next line clamps a result equal to the entry count n down to n-1, whatever
			// Rand's upper bound is. With 6 elements, n=2 and a result of 2 becomes 1, so elements
			// 3 and 5 are read.
			m_UrlIndex = ToolsManager.Rand(0, g_Global.m_urllist.size()/3);
			if(m_UrlIndex == g_Global.m_urllist.size()/3)
				m_UrlIndex = m_UrlIndex-1;
			try {
				// The image name is read first, and an empty name leaves m_WapPic null.
				String tmp = (String) g_Global.m_urllist.elementAt(m_UrlIndex*3+2);
				m_UrlStr   = (String) g_Global.m_urllist.elementAt(m_UrlIndex*3);
				if(tmp.length()> 0)
					m_WapPic = Image.createImage("/"+tmp);
				else
					m_WapPic = null;
			} catch (Exception e) {
				// A failure is only logged, so m_UrlStr and m_WapPic can keep the values from an
				// earlier entry.
				e.printStackTrace();
			}
	    }
		// 载入系统菜单图片
		InputStream is = Manager.getResourceAsStream("/system/106.png");
		if (is == null)
			throw new Exception("菜单图丢失");
		
		m_menu = Image.createImage("/system/106.png");
	   
		is.close();

		// fristIn was already cleared above, so this runs on every call and replays music whenever
		// the media manager is unmuted.
		if(!fristIn)
		{
			if(!g_Global.m_MediaManager.GetMute())
				g_Global.m_MediaManager.Play(0, "audio/midi", null, -1);
		}
	}

	/**
	 * @description 释放资源文件
	 */
	public void ReleaseRes()throws Exception
	{
		// Needs a prior CreateRes; afterwards m_MenuAni is null, so Paint and Update throw until
		// CreateRes runs again.
		m_MenuAni.Release();
		m_MenuAni				= null;
		m_menu					= null;
		m_WapPic                =null;
		g_Global.m_MediaManager.Release();
	}

	public void Paint(Graphics g)
	{
		// The clip is reset because the menu case narrows it on each frame.
		g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
		// 清屏
		g.setColor(0);
		g.fillRect(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);

		// ////绘制过程, 从背景开始到前景///////////////////////
		// 画动画
		m_MenuAni.DrawAnimation(g, -1, -1);
		
		switch (m_MenuAni.getCurrentAni())
		{
		case UI_MENU:
			// 主菜单
			// 从菜单图片中裁出当前选中的菜单项绘制
			g.setClip(m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), m_SystemMenuIndex),
					m_UIReferencePosY+ m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), m_SystemMenuIndex),
					m_menu.getWidth(),
					m_menu.getHeight()/SYSTEMCOUNT);
			g.drawImage(m_menu,
					m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), m_SystemMenuIndex),
					m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), m_SystemMenuIndex)
									  - function[m_SystemMenuIndex]*(m_menu.getHeight()/SYSTEMCOUNT),
					18);
			break;
		case UI_MUSIC:
			g.setColor(0xffffff);
			// Placed at reference point 0 of the current frame and raised by half the font height;
			// the yes/no images sit in the bottom corners.
			g.drawString("是否开启音乐？",
					m_UIReferencePosX + m_MenuAni.getRefrencePointX(m_MenuAni.getSequenceFrame(), 0 ),
					m_UIReferencePosY + m_MenuAni.getRefrencePointY(m_MenuAni.getSequenceFrame(), 0 ) - Define.FONTHEIGHT / 2, 
					17);
			
			SysManager.Drawselec(g, SysManager.IMG_SE_YES, 0 ,Define.SCREEN_HEIGHT - SysManager.img_select_h);
			SysManager.Drawselec(g, SysManager.IMG_SE_NO, Define.SCREEN_WIDTH - SysManager.img_select_w ,Define.SCREEN_HEIGHT - SysManager.img_select_h);
			break;
		case UI_LOADGAME:

			// The strings come from m_RmsDateInfo, which LoadRmsDateInfo fills when this state is
			// entered. A failure is logged so the selection box below still draws.
			try {
				//绘制存档信息
				g.setColor(0xffffff);
				for (int i = 0; i < 2; i++)
				{
					g.drawString(((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_RmsDateInfo[i],
							m_UIReferencePosX + m_MenuAni.getRefrencePointX(	m_MenuAni.getSequenceFrame(), 	i),
							m_UIReferencePosY + m_MenuAni.getRefrencePointY(	m_MenuAni.getSequenceFrame(), 	i) - Define.FONTHEIGHT / 2, 
							17);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			//绘制选择框
			int rx = m_UIReferencePosX + m_MenuAni.getCollidesX(m_MenuAni.getSequenceFrame(), m_RMSSelect);
			int ry = m_UIReferencePosY + m_MenuAni.getCollidesY(m_MenuAni.getSequenceFrame(), m_RMSSelect);
			int rw =     m_MenuAni.getCollidesWidth(m_MenuAni.getSequenceFrame(), m_RMSSelect);
			int rh =     m_MenuAni.getCollidesHeight(m_MenuAni.getSequenceFrame(), m_RMSSelect);
			ToolsManager.drawrect(g, rx, ry, rw, rh);
			
			SysManager.Drawselec(g, SysManager.IMG_SE_OK, 0 ,Define.SCREEN_HEIGHT - SysManager.img_select_h);
			SysManager.Drawselec(g, SysManager.IMG_SE_CANCEL, Define.SCREEN_WIDTH - SysManager.img_select_w ,Define.SCREEN_HEIGHT - SysManager.img_select_h);
			break;
		default:

			break;
		}

		if (m_help != null)
		{
			m_help.draw(g);
		}

		// The URL page covers the menu and help completely.
		if(m_EixtUrl)
		{
			// 网页推荐界面：左软键下载，右软键退出游戏
			g.setClip(0, 0,Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			g.setColor(0);
			g.fillRect(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			if(m_WapPic != null)
				g.drawImage(m_WapPic,Define.SCREEN_WIDTH/2,Define.SCREEN_HEIGHT/4,9);
			int len           = m_UrlStr.length();
			int wordcount     = Define.SCREEN_WIDTH / Define.FONTWIDTH;
			// Lines hold wordcount-1 characters and a page holds three lines, so col is the last
			// line index and showpage the last page index. With 20 columns and 60 characters, col
			// = 59/19 = 3 and showpage = 1, and page 1 starts at character 57. The screen must be
			// at least two font widths wide.
			int col           = (len - 1) / (wordcount - 1);
			int showcol       = 3;
			int showpage      = col/showcol;
			int offx          = 0;
			int offy          = Define.SCREEN_HEIGHT/2+10;
			int curline       = 0;
			g.setColor(0xffffff);
			for (int i = (m_UrlStrShowPageIdx*showcol*(wordcount-1)); i < len; i++)
			{
				g.drawChar(m_UrlStr.charAt(i), Define.FONTWIDTH*offx, offy, 18);
				offx++;
				if(offx>= wordcount-1)
				{
					curline ++;
					offx = 0;
					offy += Define.FONTHEIGHT;
				}
				if(curline==showcol)
					break;
			}
			// The upper marker shows on the last page and the lower one on the first, so a
			// one-page text shows both.
			if(m_UrlStrShowPageIdx==showpage)
				ToolsManager.fillTriangle(g, Define.SCREEN_WIDTH/2, Define.SCREEN_HEIGHT/2+5, 8, 8, 0);
			if(m_UrlStrShowPageIdx==0)
				ToolsManager.fillTriangle(g, Define.SCREEN_WIDTH/2, Define.SCREEN_HEIGHT/2+10+showcol*Define.FONTHEIGHT, 8, 8, 2);

			g.setColor(0xffffff);
			g.drawString("下载", 2, Define.SCREEN_HEIGHT-Define.FONTHEIGHT-2, 18);
			g.drawString("退出", Define.SCREEN_WIDTH - Define.FONTWIDTH*2-2, Define.SCREEN_HEIGHT-Define.FONTHEIGHT-2, 18);
		}

		// Drawn last, so it hides every other layer.
		if(StartGame)
		{
			g.setClip(0, 0,Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			g.setColor(0);
			g.fillRect(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			g.setColor(0xffffff);
			g.drawString("游戏初始化中。。。", Define.SCREEN_WIDTH / 2, Define.SCREEN_HEIGHT/2-Define.FONTHEIGHT/2, 17);
		}
	}

	public void Update()
	{
		// 动画更新
		m_MenuAni.Update();
		
		// Help gets key input here instead of in KeyProcess. It is released and dropped once it
		// flags exit, and only then do the menu states resume.
		if (m_help != null)
		{
			m_help.keyPressed();
			if (m_help.m_Exit)
			{
				m_help.Release();
				m_help = null;
			}
		}
		else
		{
			switch (m_MenuAni.getCurrentAni())
			{
			// 播放开机动画，结束后进入标题画面
			case UI_STARTMOVIE:

				// The count is incremented before dividing, so a 10-frame movie switches to the
				// title on the 30th tick.
				if (++m_FrameCount / 3 >= m_MenuAni.getSequenceLength())
				{
					m_MenuAni.SetAnimation(UI_LOGOBACK);
				}
				break;
			// 菜单界面
			case UI_LOGOBACK:
			case UI_MENU:
			case UI_MUSIC:
			case UI_LOADGAME:

				break;
			default:
				break;
			}
		}
	}

	public void KeyProcess()
	{
		if(m_help == null)
		{
			if(m_EixtUrl)
			{
				int len           = m_UrlStr.length();
				// Uses the same page arithmetic as Paint, so the page index clamps to the same
				// last page.
				int col           = (len - 1) / (Define.SCREEN_WIDTH / Define.FONTWIDTH - 1);
				int showcol       = 3;
				int showpage      = col/showcol;
				if (g_Global.m_InputManager.isPressed(InputManager.K_2 | InputManager.K_UP))
				{
					m_UrlStrShowPageIdx --;
					if(m_UrlStrShowPageIdx<0)
						m_UrlStrShowPageIdx = 0;
				}
				else if (g_Global.m_InputManager.isPressed(InputManager.K_8 | InputManager.K_DOWN))
				{
					m_UrlStrShowPageIdx ++;
					if(m_UrlStrShowPageIdx>=showpage)
						m_UrlStrShowPageIdx = showpage;
				}
				else if (g_Global.m_InputManager.isPressed(InputManager.K_LSOFT | InputManager.K_5 | InputManager.K_FIRE) || g_Global.m_InputManager.isPointerPressed(Define.LRSOFT[0]))
				{
					//下载
					try
					{
						// The finally exits the game whether or not the platform request throws.
						Midlet.platformRequest((String) g_Global.m_urllist.elementAt(m_UrlIndex*3+1));	
					}
					catch(Exception e){
						e.printStackTrace();
					}
					finally
					{
						g_Global.Exit();
					}
					
				}
				else if (g_Global.m_InputManager.isPressed(InputManager.K_RSOFT) || g_Global.m_InputManager.isPointerPressed(Define.LRSOFT[1]))
				{
					//退出
					g_Global.Exit();
				}
			}
			else
			{
				switch (m_MenuAni.getCurrentAni())
				{
				// 标题画面，按任意键进入主菜单
				case UI_LOGOBACK:

					if (g_Global.m_InputManager.isPressedAnyKey())
					{
						m_MenuAni.SetAnimation(UI_MENU);
						m_SystemMenuIndex = 0;
					}
					break;
				// 主菜单
				case UI_MENU:

					if (g_Global.m_InputManager.isPressed(InputManager.K_2 | InputManager.K_UP))
					{
						m_SystemMenuIndex--;
						// Up from the first item wraps to the last, and down from the last wraps
						// to the first.
						if (m_SystemMenuIndex < 0)
							m_SystemMenuIndex = (byte)(function.length - 1);	
					}
					else if (g_Global.m_InputManager.isPressed(InputManager.K_8 | InputManager.K_DOWN))
					{
						m_SystemMenuIndex++;
						if (m_SystemMenuIndex >= function.length)
							m_SystemMenuIndex = 0;
					}
					else if (g_Global.m_InputManager.isPressed(InputManager.K_LSOFT | InputManager.K_5 | InputManager.K_FIRE))
					{
						// Switches on the function value, not the position. No entry holds 2 or 7,
						// and a value with no case does nothing.
						switch (function[m_SystemMenuIndex])
						{
						// 新游戏
						case 0:
							// New game and load both fetch the slot info and re-arm isOne; only
							// m_StartGameState tells them apart.
							m_StartGameState = 1;
							((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).LoadRmsDateInfo();
							m_MenuAni.SetAnimation(UI_LOADGAME);
							m_RMSSelect = 0;
							isOne = true;
							break;
						// 读取存档
						case 1:
							m_StartGameState = 0;
							((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).LoadRmsDateInfo();
							m_MenuAni.SetAnimation(UI_LOADGAME);
							m_RMSSelect = 0;
							isOne = true;
							break;
							// cm更多游戏
						case 3:
		                    GameInterface.viewMoreGames(Manager.m_midp);
		                    break;
		                //退出游戏
		            	case 8:
		            		Instance.m_instance.fastQuitInit();
							break;
		            	// 选择游戏音乐
						case 4:
							m_MenuAni.SetAnimation(UI_MUSIC);
							break;
						case 5:
							// 显示帮助信息
							m_help = null;
							// true opens help and false opens about; any earlier instance is
							// dropped first.
							m_help = new HelpManager(g_Global.m_TextManager, g_Global.m_InputManager, true);
							break;
						case 6:
							// 显示关于信息
							m_help = null;
							m_help = new HelpManager(g_Global.m_TextManager, g_Global.m_InputManager, false);
							break;
						}
					}
					break;
				case UI_MUSIC:
					if (g_Global.m_InputManager.isPressed(InputManager.K_LSOFT | InputManager.K_FIRE  | InputManager.K_5) 
							|| g_Global.m_InputManager.isPointerPressed(Define.MUSICRECT[0]))
					{
						try
						{
							g_Global.m_MediaManager.SetMute(false);
							g_Global.m_MediaManager.Play(0, "audio/midi", null, -1);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						// Returns to the startup movie if this is still the first entry, otherwise
						// to the main menu, and clears the flag either way.
						if(fristIn)
							m_MenuAni.SetAnimation(UI_STARTMOVIE);
						else
							m_MenuAni.SetAnimation(UI_MENU);
						fristIn = false;
					}
					else if (g_Global.m_InputManager.isPressed(InputManager.K_RSOFT) 
							|| g_Global.m_InputManager.isPointerPressed(Define.MUSICRECT[1]))
					{
						g_Global.m_MediaManager.SetMute(true);
						try{
							g_Global.m_MediaManager.Stop();
						}catch(Exception e){
							e.printStackTrace();
						}
						if(fristIn)
							m_MenuAni.SetAnimation(UI_STARTMOVIE);
						else
							m_MenuAni.SetAnimation(UI_MENU);
						fristIn = false;
					}
					break;
				case UI_LOADGAME:
					// 选择存档
					if (g_Global.m_InputManager.isPressed(InputManager.K_2|InputManager.K_UP))
					{
						// The two slots wrap in both directions.
						m_RMSSelect--;
						if (m_RMSSelect < 0)
							m_RMSSelect = 1;
						isOne = true;
					}
					else if (g_Global.m_InputManager.isPressed(InputManager.K_8|InputManager.K_DOWN))
					{
						m_RMSSelect++;
						if (m_RMSSelect >= 2)
							m_RMSSelect = 0;
						isOne = true;
					}
					else if (g_Global.m_InputManager.isPressed(InputManager.K_LSOFT|InputManager.K_5|InputManager.K_FIRE))
					{
						// Only one confirm is acted on per slot choice. isOne is re-armed by the
						// new-game and load choices on the menu, and by moving to another slot
						// with a key or a tap.
						if(isOne)
						{
							isOne = false;
							// A new game stores record slot+1 and shows the initializing overlay.
							// The break leaves the switch, so the load path below is skipped.
							if(m_StartGameState == 1)
							{
								Script.m_activesms = false;
								// 添加脚本
								g_Global.m_ScriptManager.AddCommand(new String[][]{{"`1", "0"}}, false);
								StartGame = true;
						        //启动索引
						        ((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_RecordIndex = m_RMSSelect+1;
								break;
							}
							// On success it moves to the scene without a loading screen and drops
							// the menu images. On failure a script command shows an invalid-save
							// message, and isOne stays false, so confirming the same slot again
							// does nothing.
							if(((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).Load(m_RMSSelect+1))
							{
								System.out.println("???");
						        //启动索引
						        ((UI_Scene) g_Global.m_UIManager.GetUI(Define.UI_SCENE)).m_RecordIndex = m_RMSSelect+1;
								g_Global.m_UIManager.ChangeUIWithOutLoading(Define.UI_SCENE);
								g_Global.isLoadAniComplated = false;
								m_menu = null;
								m_WapPic = null;
							}
							else
								g_Global.m_ScriptManager.AddCommand(new String[][]{{"`20", "无效存档"}}, false);
						}
					}
					else if (g_Global.m_InputManager.isPressed(InputManager.K_RSOFT))
					{
						m_MenuAni.SetAnimation(UI_MENU);
					}
					
					break;
				}
			}
		}
	}

	/**
	 * A one-shot guard so that one slot choice is confirmed at most once.
	 */
	boolean isOne;
	public void pointerPressed(int x, int y)
	{
		if (m_help != null)
		{
			m_help.pointerPressed(x, y);
			// The tap goes to help and is also recorded by the input manager.
			g_Global.m_InputManager.doPointerPressed(x, y);
		}
		else
		{
			if(m_EixtUrl)
			{
	            // The soft-key areas here are double-size corner rectangles. The menu switch below
	            // still sees the tap because there is no return.
	            if(ToolsManager.isPointer(x, y, 0, Define.SCREEN_HEIGHT-SysManager.img_select_h*2, SysManager.img_select_w*2, SysManager.img_select_h*2))
	            {
	            	InputManager.setKey(InputManager.K_LSOFT);
	            }
	            else if(ToolsManager.isPointer(x, y, Define.SCREEN_WIDTH-SysManager.img_select_w*2, Define.SCREEN_HEIGHT-SysManager.img_select_h*2, SysManager.img_select_w*2, SysManager.img_select_h*2))
	            {
	            	InputManager.setKey(InputManager.K_RSOFT);
	            }				
			}
			switch (m_MenuAni.getCurrentAni())
			{
			case UI_LOGOBACK:
				m_MenuAni.SetAnimation(UI_MENU);
				m_SystemMenuIndex = 0;
				break;
			case UI_MENU:
				// A fixed pixel rectangle split into 42-pixel rows starting at y 34. y=160 gives
				// 3, y=308 gives 6, and taps at y 16..33 give 0 because division truncates toward
				// zero. Tapping the row already selected confirms it with K_FIRE.
				if (ToolsManager.isPointer(x, y, 261, 16, 220, 293))
				{
					int tmp =  (y - 34) / 42 ;
					if(m_SystemMenuIndex == tmp)
						InputManager.setKey(InputManager.K_FIRE);
					else
						m_SystemMenuIndex = (byte) tmp;
				}
				break;
			case UI_MUSIC:
				if(ToolsManager.isPointer(x, y, 0, Define.SCREEN_HEIGHT-SysManager.img_select_h*2, SysManager.img_select_w*2, SysManager.img_select_h*2))
				{
					InputManager.setKey(InputManager.K_LSOFT);
				}
				else if(ToolsManager.isPointer(x, y, Define.SCREEN_WIDTH-SysManager.img_select_w*2, Define.SCREEN_HEIGHT-SysManager.img_select_h*2, SysManager.img_select_w*2, SysManager.img_select_h*2))
				{
					InputManager.setKey(InputManager.K_RSOFT);
				}
				break;
			case UI_LOADGAME:
				if (ToolsManager.isPointer(x, y, 222, 104, 199, 133))
				{
					// Rows are 67 pixels, so y 104..236 gives slot 0 or 1. Tapping the selected
					// slot confirms it; tapping the other selects it and re-arms isOne.
					int tmp = (y - 104 )/ 67;
					if(m_RMSSelect == tmp)
						InputManager.setKey(InputManager.K_FIRE);
					else
					{
						m_RMSSelect = (byte) tmp;
						isOne = true;
					}
				}
				// These soft-key areas are single-size corners, unlike the double-size ones on the
				// music screen.
				if(ToolsManager.isPointer(x, y, 0, Define.SCREEN_HEIGHT-SysManager.img_select_h, SysManager.img_select_w, SysManager.img_select_h))
				{
					InputManager.setKey(InputManager.K_LSOFT);
				}
				else if(ToolsManager.isPointer(x, y, Define.SCREEN_WIDTH-SysManager.img_select_w, Define.SCREEN_HEIGHT-SysManager.img_select_h, SysManager.img_select_w, SysManager.img_select_h))
				{
					InputManager.setKey(InputManager.K_RSOFT);
				}
				break;
			}
			// Called directly so the synthetic key set above takes effect on this tap.
			KeyProcess();
		}
	}

	public void pointerReleased( int x , int y )
	{
		// Clearing the buttons keeps synthetic keys from staying pressed after the tap ends.
		g_Global.m_InputManager.clearButton();
		g_Global.m_InputManager.doPointerReleased( x , y );
	}

	/**
	 * Drags are ignored on every title state.
	 */
	public void pointerDragged( int x , int y ){}


}
