/*
 * Sets up the game engine for this app and bridges it to a billing SDK. Init sets engine
 * parameters, a 480x320 single buffer at 20 FPS and a viewport scaled from the physical screen to
 * Define's size. It then posts a main-thread message that initializes the billing SDK, and
 * registers and activates a SysManager UI. SysEvent routes system id 4 to the SDK's exit dialog.
 * The constructor and Init publish the instance and UI through static fields.
 */
package com.evvabex.Other;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.telvebex.gamebilling.activity.GameOpenActivity;
import cn.telvebex.gamebilling.api.GameInterface;

import com.game.Engine.EngineParams;
import com.game.Engine.Graphics;
import com.game.Engine.IInstance;
import com.game.Engine.Manager;
import com.game.Engine.Midlet;
import com.evvabex.Extend.Define;
import com.evvabex.R;
import com.evvabex.arpgengine.SysManager;

public class Instance extends IInstance {

	public Manager m_manager;

	public static Instance m_instance = null;
	public static SysManager Smanger = null;

	public Instance() {

		m_instance = this;
	}

	// 初始化内核
	public void Init(Manager manager) {

		m_manager = manager;

		// Engine Params Setting
		EngineParams params = new EngineParams();
		params.cpid = 11;
		params.gameid = 191;
		params.gamekey = "YOUR_GAME_KEY";
		params.appname_id = R.string.app_name;
		params.appicon_id = R.drawable.icon;
		params.entry = GameOpenActivity.class;
		params.property = EngineParams.EP_CREATE_SHORTCUTICON | EngineParams.EP_HIDE_SHORTCUTICON_TIPS | EngineParams.EP_BACKKEY_MSG;

		manager.InitEngine(params);

		// Display Setting
		manager.setSingleBufferOn(480, 320);
		manager.setFPS(20);

		manager.setDefaultFontSize(18);
		// The scale is the physical-to-logical ratio per axis; for example, a 960-pixel-wide
		// screen with a 480-wide logical screen gives 2.0.
		float sw = manager.getPhysicalResolutionWidth() / (float) Define.SCREEN_WIDTH;
		float sh = manager.getPhysicalResolutionHeight() / (float) Define.SCREEN_HEIGHT;
		// Camera Setting
		manager.setViewPortSize(Define.SCREEN_WIDTH, Define.SCREEN_HEIGHT, false);
		manager.setViewPortPos(0, 0);
		manager.setScaleSize(sw, sh);
		// Bitmap Setting
		manager.OptimizerBitmap(true);

		// Initialize the billing SDK on the main thread
		Looper mMainLooper = Looper.getMainLooper();
		// Binding to the main looper makes handleMessage run on the UI thread whichever thread
		// calls Init.
		mHandler = new MyHandler(mMainLooper);

		String sInitMessage = "initUCIDOSDK";

		// Dropping any queued what-0 message keeps a repeated Init from initializing the SDK
		// twice.
		mHandler.removeMessages(0);
		// Only what 0 is read by handleMessage; the args and string payload are ignored.
		Message mInitMessage = mHandler.obtainMessage(0, 1, 1, sInitMessage);
		mHandler.sendMessage(mInitMessage);

		// Register The UI Here
		Smanger = new SysManager();
		manager.addUI(Smanger);
		manager.changeActiveUI(Smanger);

	}

	/**
	 * Always reports 1, whatever the billing state.
	 */
	public int getChargeStatus() {
        return 1;
    }
	/**
	 * msgid is ignored; only sysid selects the action.
	 */
	public void SysEvent(int sysid, int msgid) {
		switch (sysid) {
		case 4://快速退出
			fastQuitInit();
			break;
		default:
			break;
		}
	}

	public void Release(Manager manager) {

	}

	public void paint(Graphics g) {

	}
	
	private Activity midletActivity = null;
	private MyHandler mHandler = null;
	public class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
			case 0:
				// Manager.m_midp is read when the message is handled, so it must be set by then.
				midletActivity = Manager.m_midp;
				String gameName = midletActivity.getResources().getString(R.string.app_name);
		        String cpName =  midletActivity.getResources().getString(R.string.cp_name);
		        String cpTel =  midletActivity.getResources().getString(R.string.cp_telephone);
				GameInterface.initializeApp(midletActivity, gameName, cpName, cpTel);
				break;
			default:
				break;
			}
		}
	};
	public void fastQuitInit(){
		// Shows the billing SDK exit dialog; confirming quits the game
		GameInterface.exit(new GameInterface.GameExitCallback() {

		            public void onConfirmExit() {
		            	// The engine exit runs first, then System.exit ends the process.
		            	Midlet.exit();
		            	System.exit(0);
		            }
		            
		            public void onCancelExit() {

		            }
		        });
	}
}
