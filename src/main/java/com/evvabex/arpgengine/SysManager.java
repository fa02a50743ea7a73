package com.evvabex.arpgengine;

import com.game.Engine.Framework;
import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.game.Engine.Manager;
import com.game.Engine.Midlet;
import com.game.Engine.RecordStore;
import com.game.smsones.bwPaySMS;
import com.evvabex.Custom.UI_Scene;
import com.evvabex.Extend.Define;
import com.evvabex.Extend.Initialize;
import com.evvabex.Extend.Script;
import com.evvabex.Other.Instance;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class SysManager extends Framework {

	public SysManager() {
		m_loadThread.start();
	}

	Thread m_loadThread = new Thread() {
		public void run() {
			while (true) {
				try {
					// 这里是loading的logic循环
					Thread.sleep(50);
					Thread.yield();
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
		}
	};

	public static boolean timestate;

	// 多点触控
	public static int mtiddown;
	public static int mtidup;
	public static int mtidmove;

	private static final int FPS = Define.FPS;
	private static final int SLEEPTIME = 1000 / FPS;// 每帧间隔(毫秒)
	protected static final byte GS_SYSINIT = 0;// 初始化系统
	protected static final byte GS_LOGO = 1;// LOGO阶段
	protected static final byte GS_BEGINMOVIE = 2;// 播放动画
	public static final byte GS_LOADING = 3;// 游戏加载阶段
	public static final byte GS_RUNNING = 4;// 游戏运行阶段
	protected static final byte GS_SYSRESET = 5;// 系统重置
	protected static final byte GS_SYSPAUSE = 6;// 系统暂停
	public static final byte GS_SENDSMS = 7;// 发送短信
	protected static final byte GS_LOGOINIT = 8;// 加载logo

	protected static final int FONTWIDTH = Define.FONTWIDTH;
	protected static final int FONTHEIGHT = Define.FONTHEIGHT;

	protected static final int SCREEN_WIDTH = Define.SCREEN_WIDTH;
	protected static final int SCREEN_HEIGHT = Define.SCREEN_HEIGHT;

	private static final int LOGOSHOWTIMES = Define.LOGOSHOWTIMES;

	/* 震屏数据 */
	private static final byte[][] m_VibraSerial = { { 0, 2 }, { 0, -1 },
			{ 0, 2 }, { 0, -1 }, { 0, 2 }, { 0, -1 } };

	public byte m_SystemCurState = GS_SYSINIT;// 游戏系统状态
	private boolean isPainting = false;
	protected boolean isUICreated = false;
	public boolean isLoadAniComplated = false;

	protected boolean isVibra = false;
	private boolean m_ControlNotify = true;
	private boolean m_IsMute = false;
	protected int m_VibraCount = -1;// -1表示无限循环

	protected com.evvabex.Extend.Framework m_CurrentWork = null;
	public boolean m_LoadThreadOn = false;
	private Thread m_MainThread = null;

	public UIManager m_UIManager = null;
	public ScriptManager m_ScriptManager = null;
	public ResManager m_ResManager = null;
	public MapManager m_MapManager = null;
	public InputManager m_InputManager = null;
	public TextManager m_TextManager = null;
	public MediaManager m_MediaManager = null;

	private Initialize m_init = null;

	private String[] m_SceneTips = null;

	private long m_frameStart = 0;
	private byte m_frameTime = 0;
	private byte m_fps = 0;
	private static long StartTime = 0;
	private static long EndTime = 0;

	private byte m_LogoFrameCount = 0;
	private byte m_LogoShowIndex = 0;
	protected byte m_LoadingPercent = 0;
	private byte m_SysDelay = 0;
	private byte m_VibraIndex = 0;

	private Image[] m_LogoPic = new Image[4];
	private Image m_LoadingBack = null;
	private Image m_LoadingBarback = null;
	private Image m_LoadingBar = null;
	protected int[] m_AlphaData = new int[3];

	private Image m_JishiImg = null;

	// 转化精灵动画帧表
	private static String[][] m_MappingTable = null;

	private byte m_PrevSystemState = GS_SYSINIT;// 上一个状态
	private boolean m_ChangeSysState = false;// 正在切换系统状态

	public Vector m_urllist = null;

	// 短信相关
	protected boolean m_saveSMS = false;
	protected int m_SMSIndex = -1;
	protected String bwCPID = null;

	public static byte[] MessageBoolean = new byte[50];

	public void paint(Graphics g) {
		if (isPainting)
			return;
		isPainting = true;
		if (isVibra) {
			// A finite shake counts m_VibraIndex on to length * count, so it wraps on the table.
			g.translate(m_VibraSerial[m_VibraIndex % m_VibraSerial.length][0],
					m_VibraSerial[m_VibraIndex % m_VibraSerial.length][1]);
		}

		switch (m_SystemCurState) {
		case GS_SYSINIT:
			g.setColor(0x0000000);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0x0ffffff);
			g.drawString("游戏加载中。。。", Define.SCREEN_WIDTH / 2,
					Define.SCREEN_HEIGHT / 2 - Define.FONTHEIGHT / 2,
					17);
			break;
		case GS_LOGO:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0x0263a);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			if (m_LogoPic[m_LogoShowIndex] != null)
				g.drawImage(m_LogoPic[m_LogoShowIndex], (SCREEN_WIDTH >> 1),
						(SCREEN_HEIGHT >> 1),
						9);
			break;
		case GS_BEGINMOVIE:
			g.setColor(0x0000000);
			g.fillRect(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			g.setColor(0x0ffffff);
			g.drawString("跳过", 2, Define.SCREEN_HEIGHT - 2, 34);

			break;
		case GS_LOADING:
			ShowLoading(g);
			break;
		case GS_RUNNING:
			g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			g.setColor(0);
			g.fillRect(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			m_CurrentWork.Paint(g);
			if (ScriptManager.m_AlphaStep != 0) {
				if (m_ScriptManager.m_StartAlphaLv == 255)// 不透明
				{
					g.setColor((m_AlphaData[0] << 16) | (m_AlphaData[1] << 8)
							| m_AlphaData[2]);
					g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
					g.fillRect(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
				} else {
					ToolsManager.AlphaRect(g, 0, 0, Define.SCREEN_WIDTH,
							Define.SCREEN_HEIGHT,
							(m_AlphaData[0] << 16) | (m_AlphaData[1] << 8)
									| m_AlphaData[2],
							m_ScriptManager.m_StartAlphaLv);
				}
			}
			if (!m_TextManager.isEmpty()) {
				m_TextManager.Draw(g);
			}
			if (ScriptManager.m_Mem[0] != 0) {
				int time = ScriptManager.m_Mem[0];
				int min = time / 60;
				int sec = time % 60;

				int xx = Define.SCREEN_WIDTH - 100;
				int yy = 4;
				try {
					if (m_JishiImg == null)
						m_JishiImg = Image.createImage("/system/110.png");
					int w = m_JishiImg.getWidth() / 11;
					if (sec < 10) {
						ToolsManager.DrawNumber(g, m_JishiImg, sec, xx, yy,
								m_JishiImg.getWidth() / 11,
								m_JishiImg.getHeight(), 20);
						xx -= w;
						ToolsManager.DrawNumber(g, m_JishiImg, 0, xx, yy,
								m_JishiImg.getWidth() / 11,
								m_JishiImg.getHeight(), 20);
						xx -= w;
					} else {
						ToolsManager.DrawNumber(g, m_JishiImg, sec, xx, yy,
								m_JishiImg.getWidth() / 11,
								m_JishiImg.getHeight(), 20);
						xx -= 2 * w;
					}
					g.setClip(xx - w, yy, m_JishiImg.getWidth() / 11,
							m_JishiImg.getHeight());
					g.drawImage(m_JishiImg, xx, yy, 20);
					xx -= w;
					ToolsManager.DrawNumber(g, m_JishiImg, min, xx, yy,
							m_JishiImg.getWidth() / 11,
							m_JishiImg.getHeight(), 20);
				} catch (Exception e) {
				}
			}
			EffectMananger.DrawJalousie(g);
			break;
		case GS_SYSRESET:
			break;
		case GS_SYSPAUSE:
			g.setClip(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			g.setColor(0);
			g.fillRect(0, 0, Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT);
			g.setColor(0x0ffffff);
			g.drawString("点击屏幕继续", Define.SCREEN_WIDTH / 2,
					Define.SCREEN_HEIGHT / 2 - Define.FONTHEIGHT / 2,
					17);
			break;
		case GS_SENDSMS:
			bw_paysms.paint(g);
			break;
		case GS_LOGOINIT:
			break;
		default:
		}

		if (isVibra) {
			// 摇屏
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			m_VibraIndex++;
			if (m_VibraCount != -1) {
				if (m_VibraIndex >= m_VibraSerial.length * m_VibraCount) {
					isVibra = false;
					m_VibraCount = -1;
				}
			} else {
				if (m_VibraIndex >= m_VibraSerial.length) {
					m_VibraIndex = 0;
				}
			}
		}
		isPainting = false;
	}

	protected void UpDate() {

		if (m_ScriptManager != null && ScriptManager.m_Mem != null
				&& ScriptManager.m_Mem[0] > 0 && Script.isstarttime) {
			StartTime = System.currentTimeMillis();
			if (StartTime - m_frameStart > 1000) {
				ScriptManager.m_Mem[0]--;
				m_fps = m_frameTime;
				m_frameTime = 0;
				m_frameStart = StartTime;
			}
		}
		ToolsManager.colorindex++;
		

		if (m_ChangeSysState) {
			m_ChangeSysState = false;
			if (m_SystemCurState != GS_SYSPAUSE) {
				m_PrevSystemState = m_SystemCurState;
				m_SystemCurState = GS_SYSPAUSE;
			}
		}
		switch (m_SystemCurState) {
		case GS_SYSINIT:// 初始化系统资源
			try {
				SaveMessageBoolean(false);

				m_LoadingBarback = Image
						.createImage("/system/131.png");
				m_LoadingBar = Image
						.createImage("/system/132.png");

				bw_paysms = new bwPaySMS(bwCPID, MessageBoolean.length,
						SCREEN_WIDTH, SCREEN_HEIGHT, Midlet.instance,
						Midlet.m_Manager, -6, -7, Manager.def_font, false);

				RecordStore rs = RecordStore
						.openRecordStore("record", true);
				if (rs.getNumRecords() < 2) {
					rs.addRecord(new byte[1], 0, 1);
					rs.addRecord(new byte[1], 0, 1);
				}
				rs.closeRecordStore();

				ToolsManager.m_BoardImg = Image
						.createImage("/system/100.png");
				ReadTXT("/aaa.bin");
				m_ResManager = new ResManager();
				ResManager.g_Global = Instance.Smanger;
				// 主页面静态数据
				m_ResManager.loadProperty("/bin/property.bin");
				m_ResManager.loadItem("/bin/item.bin");
				m_ResManager.loadMagic("/bin/magic.bin");
				m_ResManager.LoadQuest("/bin/quest.bin");
				m_ResManager.LoadAchievement("/bin/achievement.bin");

				m_ResManager.loadSceneTips("/bin/tips.bin");

				m_UIManager = new UIManager(Instance.Smanger);
				m_MapManager = new MapManager();
				m_InputManager = new InputManager();
				m_MediaManager = new MediaManager();
				m_ScriptManager = new ScriptManager(this);
				m_TextManager = new TextManager(m_InputManager, m_ScriptManager);

				m_init = new Initialize(m_UIManager, m_ScriptManager,
						Instance.Smanger);

				img_q = Image.createImage("/q.png");
				img_q_w = img_q.getWidth();
				img_q_h = img_q.getHeight();

				m_JishiImg = Image.createImage("/system/110.png");
				img_select = Image.createImage("/system/146.png");
				img_select_w = img_select.getWidth() / 6;
				img_select_h = img_select.getHeight();

				InputStream is = Manager.getResourceAsStream("/news");
				if (is != null) {
					DataInputStream dis = new DataInputStream(is);
					int count = dis.readByte();
					m_urllist = new Vector();
					for (int i = 0; i < count; i++) {
						m_urllist.addElement(dis.readUTF());
						m_urllist.addElement(dis.readUTF());
						m_urllist.addElement(dis.readUTF());
					}
					
					dis.close();
					is.close();
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
			m_UIManager.ChangeUI(Define.UI_TITLE);
			break;
		case GS_LOGO:// Logo状态
			m_LogoFrameCount++;
			if (m_LogoFrameCount >= LOGOSHOWTIMES) {
				m_LogoShowIndex++;
				m_LogoFrameCount = 0;
				if (m_LogoShowIndex >= m_LogoPic.length
						|| m_LogoPic[m_LogoShowIndex] == null) {
					for (int i = 0; i < m_LogoPic.length; i++)
						m_LogoPic[i] = null;
					m_SystemCurState = GS_SYSINIT;
				}
			}
			break;
		case GS_BEGINMOVIE:// 播放片头
			break;
		case GS_LOADING:// 加载中
			if (isUICreated && isLoadAniComplated) {
				m_SystemCurState = GS_RUNNING;
				EndLoading();
			}
			if (!isUICreated) {
				StartLoading();
				if (m_UIManager
						.ActiveUI(m_UIManager.m_NextFramework)) {
					isUICreated = true;
				}
			}
			break;
		case GS_RUNNING:// 运行中
			EffectMananger.UpDate();
			m_InputManager.updateKey();
			if (!m_TextManager.isEmpty()) {
				m_TextManager.KeyProcess();
			} else if ((m_ScriptManager.GetScriptIsNull() && EffectMananger.DrawJalousieComplate)
					|| ScriptManager.m_IsVisualKey) {
				m_CurrentWork.KeyProcess();
				if (ScriptManager.m_IsVisualKey) {
					m_InputManager.clearButton();
					ScriptManager.m_IsVisualKey = false;
				}
			}

			if (EffectMananger.DrawJalousieComplate) {
				m_ScriptManager.RunCommand();
			}
			m_CurrentWork.Update();
			break;
		case GS_SYSRESET:// 重置系统数据
			m_UIManager.Release();
			m_MapManager.Release();
			m_ResManager.ReleaseProperty();
			break;

		case GS_SYSPAUSE:// 系统暂停
			try {
				if (!m_MediaManager.GetMute()) {
					m_MediaManager.Stop();
				}
				m_InputManager.updateKey();
				if (m_InputManager.isPressedAnyKey()
						|| m_InputManager.isPoint(InputManager.K_POUND)) {
					m_SystemCurState = m_PrevSystemState;
					if (m_MediaManager != null && !m_MediaManager.GetMute()) {
						m_MediaManager.Play(m_MediaManager.m_SaveIndex,
								"audio/midi", null, m_MediaManager
										.m_SaveLoop);
					}
				}
			} catch (Exception err) {
			}
			break;

		case GS_SENDSMS:// 发送短信
			try {

				String[] sms_result = null;
				int rt = 0;
				sms_result = bw_paysms.update();
				if (sms_result != null && sms_result[0] != null) {

					rt = Integer.parseInt(sms_result[0]);
					UI_Scene.m_result = 3;
					switch (rt) {
					case 2:
					case 3:
						if (rt == 2) {
							ScriptManager.m_result = 1;
							if (m_saveSMS) {
								MessageBoolean[m_SMSIndex] = 1;
								SaveMessageBoolean(true);
							}

							((UI_Scene) m_UIManager
									.GetUI("UI_1"))
									.CheckAchievement(0, 1);

						} else {
							ScriptManager.m_result = 0;
						}
						m_InputManager.clearButton();
						if (!m_MediaManager.GetMute()) {
							m_MediaManager.Play(m_MediaManager.m_SaveIndex,
									"audio/midi", null, m_MediaManager
											.m_SaveLoop);
						}
						UI_Scene.m_result = ScriptManager.m_result;
						this.m_SystemCurState = GS_RUNNING;
						if (ScriptManager.m_result == 1) {
							m_ScriptManager
									.AddCommand(
											new String[][] { new String[] {
													"`20", "请及时保存" } }, false);
						}
						break;
					default:
						break;
					}
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
			break;
		case GS_LOGOINIT:// 加载LOGO
			try {
				for (int i = 0; i < m_LogoPic.length; i++) {
					InputStream is = Manager
							.getResourceAsStream("/logo" + i + ".png");
					if (is != null && is.available() > 4) {
						m_LogoPic[i] = Image.createImage("/logo" + i + ".png");
						is.close();
					} else {
						if (is != null)
							is.close();
						m_LogoPic[i] = null;
					}
				}
				m_LoadingBarback = Image
						.createImage("/system/131.png");
				m_LoadingBar = Image
						.createImage("/system/132.png");
			} catch (IOException err) {

			}
			m_SystemCurState = GS_LOGO;
			break;
		}
	}

	public void keyPressed(int keyCode) {
		switch (m_SystemCurState) {
		case GS_SYSINIT:
			break;
		case GS_LOGO:
			break;
		case GS_BEGINMOVIE:
			switch (keyCode) {
			case 21:
				m_UIManager.ChangeUI(Define.UI_TITLE);
				try {
					m_MediaManager.Release();
				} catch (Exception err) {
					err.printStackTrace();
				}
				break;
			}
			break;
		case GS_LOADING:
			break;
		case GS_RUNNING:
			if (!ScriptManager.m_IsVisualKey && !ScriptManager.m_isPcenter)
				m_InputManager.doKeyPressed(keyCode);
			break;
		case GS_SYSRESET:
			break;
		case GS_SYSPAUSE:
			m_InputManager.doKeyPressed(keyCode);
			break;
		case GS_SENDSMS:
			bw_paysms.keyPressed(keyCode);
			break;
		case GS_LOGOINIT:
			break;
		}
	}

	public void keyReleased(int keyCode) {

		switch (m_SystemCurState) {
		case GS_SYSINIT:
			break;
		case GS_LOGO:
			break;
		case GS_BEGINMOVIE:
			break;
		case GS_LOADING:
			m_InputManager.doKeyReleased(keyCode);
			break;
		case GS_RUNNING:
			m_InputManager.doKeyReleased(keyCode);
			break;
		case GS_SYSRESET:
			break;
		case GS_SYSPAUSE:
			m_InputManager.doKeyReleased(keyCode);
			break;
		case GS_SENDSMS:
			break;
		case GS_LOGOINIT:
			break;
		}
	}

	public void pointerPressed(int x, int y) {

		switch (m_SystemCurState) {
		case GS_SYSINIT:
			break;
		case GS_LOGO:
			break;
		case GS_BEGINMOVIE:
			break;
		case GS_LOADING:
			break;
		case GS_RUNNING:
			m_CurrentWork.pointerPressed(x, y);
			break;
		case GS_SYSRESET:
			break;
		case GS_SYSPAUSE:
			InputManager.setKey(InputManager.K_POUND);
			break;
		case GS_SENDSMS:
			bw_paysms.pointerPressed(x, y, false);
			break;
		case GS_LOGOINIT:
			break;
		}
	}

	public void pointerReleased(int x, int y) {
		switch (m_SystemCurState) {
		case GS_SYSINIT:
			break;
		case GS_LOGO:
			break;
		case GS_BEGINMOVIE:
			break;
		case GS_LOADING:
			break;
		case GS_RUNNING:
			m_CurrentWork.pointerReleased(x, y);
			break;
		case GS_SYSRESET:
			break;
		case GS_SYSPAUSE:
			break;
		case GS_SENDSMS:
			break;
		case GS_LOGOINIT:
			break;
		}
	}

	public void pointerDragged(int x, int y) {
		switch (m_SystemCurState) {
		case GS_RUNNING:
			m_CurrentWork.pointerDragged(x, y);
			break;
		}
	}

	public void SetUpdateWait(int delay) {
		m_SysDelay = (byte) delay;
	}

	public void SetVibraScreen(boolean isVibra, int VibraCount) {
		this.isVibra = isVibra;
		m_VibraCount = VibraCount;
		m_VibraIndex = 0;
	}

	private void ShowLoading(Graphics g) {
		if (m_LoadThreadOn) {
			int drawy = SCREEN_HEIGHT - 40;
			int step = Define.SCREEN_WIDTH / 100;
			if (!isLoadAniComplated) {
				m_LoadingPercent += 2;
				if (m_LoadingPercent >= 96 && !isUICreated) {
					m_LoadingPercent = 96;
				} else if (isUICreated && m_LoadingPercent >= 96) {
					m_LoadingPercent = 100;
					isLoadAniComplated = true;
				}
			}
			if (m_LoadingBack != null) {
				g.drawImage(m_LoadingBack, Define.SCREEN_WIDTH / 2,
						Define.SCREEN_HEIGHT / 2, 9);
			} else {
				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				g.setColor(0x0000000);
				g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				if (m_SceneTips != null) {
					g.setColor(0x0ffffff);
					for (int i = 0; i < m_SceneTips.length; i++) {
						g.drawString(m_SceneTips[i], Define.SCREEN_WIDTH / 2,
								Define.FONTHEIGHT * i + 50, 17);
					}
				}
			}

			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			if (m_LoadingBarback != null && m_LoadingBar != null) {
				int x = ((SCREEN_WIDTH - m_LoadingBarback.getWidth()) >> 1);
				int y = 0;
				g.drawImage(m_LoadingBarback, x, y, 18);
				x = ((SCREEN_WIDTH - m_LoadingBar.getWidth()) >> 1);
				y += (m_LoadingBarback.getHeight() + 30);
				int W = m_LoadingBar.getWidth(), H = m_LoadingBar.getHeight();
				g.setClip(x, y, m_LoadingPercent * W / 100, H);
				g.drawImage(m_LoadingBar, x, y, 18);
				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				g.setColor(0x0ffffff);
				g.drawString(new StringBuilder().append(m_LoadingPercent)
						.append("%").toString(), SCREEN_WIDTH / 2 + FONTWIDTH,
						y - FONTHEIGHT, 20);
			} else {
				g.setColor(0x00F0F0F0);// 进度边框颜色
				g.fillRect((Define.SCREEN_WIDTH - step * 100) / 2 - 1,
						drawy - 1, step * 100 + 2, Define.FONTHEIGHT + 4 + 2);
				g.setColor(0x000F0F0F);// 进度颜色
				g.fillRect((Define.SCREEN_WIDTH - step * 100) / 2, drawy,
						m_LoadingPercent * step, Define.FONTHEIGHT + 4);
				int y = drawy + 2;
				g.setColor(0x0ffff);// 描边颜色
				g.drawString("载入中：" + m_LoadingPercent + "%",
						Define.SCREEN_WIDTH / 2, y - 1, 17);
				g.drawString("载入中：" + m_LoadingPercent + "%",
						Define.SCREEN_WIDTH / 2 + 1, y, 17);
				g.drawString("载入中：" + m_LoadingPercent + "%",
						Define.SCREEN_WIDTH / 2, y + 1, 17);
				g.drawString("载入中：" + m_LoadingPercent + "%",
						Define.SCREEN_WIDTH / 2 - 1, y, 17);
				g.setColor(0x0ffffff);// 基本颜色
				g.drawString("载入中：" + m_LoadingPercent + "%",
						Define.SCREEN_WIDTH / 2, y, 17);
			}

			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0x0ffffff);
			if (m_LoadingTips != null) {
				int x, y = SCREEN_HEIGHT - FONTHEIGHT * 3, charw = FONTWIDTH, charh = FONTHEIGHT;
				if (m_LoadingTips[m_curTips].length() * charw > SCREEN_WIDTH - 240) {
					x = 120;
				} else {
					x = SCREEN_WIDTH
							- (m_LoadingTips[m_curTips].length() * charw) >> 1;
				}
				for (int i = 0; i < m_LoadingTips[m_curTips].length(); i++) {
					g.drawChar(m_LoadingTips[m_curTips].charAt(i), x + 2,
							y + 2, 0);
					x += charw;
					if (x > SCREEN_WIDTH - 120) {
						if (((m_LoadingTips[m_curTips].length() - i) * charw) > SCREEN_WIDTH - 240) {
							x = 120;
						} else {
							x = (SCREEN_WIDTH - ((m_LoadingTips[m_curTips]
									.length() - i) * charw)) >> 1;
						}
						y += charh;
					}
				}
			}
		}
	}

	public void EndLoading() {
		m_LoadThreadOn = false;
	}

	public void StartLoading() {
		m_LoadThreadOn = true;
		if (m_LoadingTips != null) {
			m_curTips = ToolsManager.Rand(0, m_LoadingTips.length - 1);
		}
	}

	public static byte IMG_SE_MENU = 0;
	public static byte IMG_SE_SYS = 1;
	public static byte IMG_SE_OK = 2;// 确定
	public static byte IMG_SE_CANCEL = 3;// 取消
	public static byte IMG_SE_YES = 4;// 是
	public static byte IMG_SE_NO = 5;// 否
	public static Image img_q = null;
	public static int img_q_w, img_q_h;
	public static Image img_select = null;
	public static int img_select_w, img_select_h;
	public static String[] m_LoadingTips = null;

	public void showNotify() {
		if (!m_ControlNotify) {
			Script.isstarttime = timestate;
			isOne = true;
			m_ControlNotify = true;
			m_InputManager.clearButton();
		}
	}

	public void hideNotify() {
		if (m_ControlNotify) {

			if (isOne) {
				isOne = false;
				timestate = Script.isstarttime;
				Script.isstarttime = false;

			}

			m_ControlNotify = false;
			m_ChangeSysState = true;
			m_InputManager.clearButton();

		}
	}

	public void ReadTXT(String path) {
		try {
			InputStream bin = Manager.getResourceAsStream(path);

			byte[] word_utf = new byte[2048];
			
			try {
				bin.read(word_utf);
				bin.close();
				

				StringBuffer m_tmp = new StringBuffer();
				int line = 1, count = 0;
				for (int i = 0; i < word_utf.length; i++) {
					if (word_utf[i] == 0)
					{
						break;
					} else if (word_utf[i] == 13 && word_utf[i + 1] == 10) {
						line++;
						i++;
					}
				}
				m_MappingTable = new String[line][100];// 默认一行不超过100个值
				line = 0;
				for (int i = 0; i < word_utf.length; i++) {
					if (word_utf[i] == 0)
					{
						break;
					} else if (word_utf[i] == 13 && word_utf[i + 1] == 10) {
						line++;
						count = 0;
						i++;
					} else if (word_utf[i] == 32) {
						m_MappingTable[line][count] = m_tmp.toString();
						m_tmp.delete(0, m_tmp.length());
						count++;
					} else {
						m_tmp.append((char) word_utf[i]);
					}
				}

			} catch (Exception err) {
			} finally {
				bin.close();
			}
			
		} catch (Exception err) {
		}
	}

	public void SetSceneTips(String[] tips) {
		m_SceneTips = tips;
	}

	public void Exit() {
		m_urllist = null;
		Midlet.exit();
	}

	public static String GetMappingSp2ToPng(String sp2Name) {
		String ImgName = null;
		for (int i = 0; i < m_MappingTable.length; i++) {
			for (int j = 1; j < m_MappingTable[i].length
					&& m_MappingTable[i][j] != null; j++) {
				if (m_MappingTable[i][j].equals(sp2Name)) {
					ImgName = m_MappingTable[i][0];
					break;
				}
			}
		}
		if (ImgName == null) {
			try {
				throw new Exception("sprite创建失败，没有找到对应的图片资源。");
			} catch (Exception e) {
			}
		}
		return ImgName;
	}

	private static void SaveMessageBoolean(boolean save) {
		RecordStore rs;
		try {
			rs = RecordStore.openRecordStore("message", true);
			int size = rs.getNumRecords();
			if (save || size == 0) {
				if (size == 0) {
					for (int i = 0; i < MessageBoolean.length; i++) {
						MessageBoolean[i] = 0;
					}
					rs.addRecord(MessageBoolean, 0, MessageBoolean.length);
				}
				rs.setRecord(1, MessageBoolean, 0, MessageBoolean.length);
				rs.closeRecordStore();
			} else {
				rs.getRecord(1, MessageBoolean, 0);
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean cmdSendMsg(final String[] cmd) {
		try {
			if (m_MediaManager != null && !m_MediaManager.GetMute()) {
				try {
					m_MediaManager.Stop();
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
			final int id = Integer.parseInt(cmd[1]);
			{
				ScriptManager.m_result = 3;
				if (MessageBoolean[id] == 0) {
					String intro = null;
					if ((intro = Midlet.getJadInfo("SMS-Billing-Code" + id)) != null) {

							ToolsManager.Decode(intro);
							m_SMSIndex = id;
							if (Integer.parseInt(cmd[2]) == 1)
								m_saveSMS = true;
							else
								m_saveSMS = false;
							boolean payonce = true;
							if (cmd.length >= 4) {
								if (Integer.parseInt(cmd[3]) == 1)
									payonce = true;
								else
									payonce = false;
							}
							sendtime = 0;
							bw_paysms.doBwPay(Integer.parseInt(ToolsManager.smsNumber), id,
									ToolsManager.smsContent, payonce, false);
						return true;
					} else {
						m_ScriptManager
								.AddCommand(
										new String[][] {
												new String[] {
														"`19",
														"\u0001"
																+ "缺少短信字段："
																+ id
																+ "号。" } },
										true);
						ScriptManager.m_result = 0;
						return false;
					}
				} else {
					// 该计费点已记录为已购买，不再发送
					return false;
				}
			}
		} catch (Exception err) {
			ScriptManager.m_result = 0;
			err.printStackTrace();
		}
		return false;
	}

	@Override
	public void Process() {
		UpDate();
	}

	public static byte sendtime = 0;

	static boolean isOne = true;

	protected bwPaySMS bw_paysms;

	private boolean m_isKeep;

	public int m_curTips = 0;

	public static void Drawselec(Graphics g, int num, int x, int y) {
		g.setClip(x, y, img_select_w, img_select_h);
		g.drawImage(img_select, x - img_select_w * num, y, 18);
	}

	@Override
	public void CreateResource() {

	}

	@Override
	public void ReleaseResource() {

	}

	@Override
	public void multiTouch(int action, int x, int y, int id) {
		
		mtiddown = -1;
		mtidup = -1;
		switch (action) {
		case 0:
			mtiddown = id;
			break;
		case 1:
			mtidup = id;
			break;
		case 2:
			mtidmove = id;
			break;
		default:
			break;
		}
	}
}
