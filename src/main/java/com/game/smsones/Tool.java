/*
 * Holds static state and helpers shared by the SMS payment screens: the screen size, the activity,
 * the font, the soft-key labels, the message number and text, and the purchase flags in
 * MsgBoolean. Meta-data lookup and command splitting are passed on to Midlet and ToolsManager.
 */
package com.game.smsones;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.SmsManager;

import com.evvabex.arpgengine.ToolsManager;
import com.game.Engine.Font;
import com.game.Engine.Midlet;
import com.game.Engine.RecordStore;

public class Tool {
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static Midlet _Midlet;
	public static Font font;

	public static String PayLeft;
	public static String PayRight;

	public static String smsNumber;
	public static String smsContent;

	public static byte[] MsgBoolean;

	private static final String SMS_SENT = "com.game.smsones.SMS_SENT";

	public static String getJadInfo(String key) {
		return Midlet.getJadInfo(key);
	}

	// There is no decoder for the encoded codes: smsNumber and smsContent are left as they are.
	public static void Decode(String s) {
	}

	public static void Decode(String s, int mode) {
	}

	public static String[][] splitCommandString(String s, char outer, char inner) {
		return ToolsManager.splitCommandString(s, outer, inner);
	}

	// The purchase flags live in their own store, apart from the game's "message" store.
	public static void SaveMessageBoolean(boolean save) {
		try {
			// The first call with an empty store writes MsgBoolean whatever save says. Later calls
			// write record 1 when save is true and otherwise read it back into MsgBoolean, which
			// must already be long enough.
			RecordStore rs = RecordStore.openRecordStore("_paysmsflag", true);
			if (rs.getNumRecords() == 0)
				rs.addRecord(MsgBoolean, 0, MsgBoolean.length);
			else if (save)
				rs.setRecord(1, MsgBoolean, 0, MsgBoolean.length);
			else
				rs.getRecord(1, MsgBoolean, 0);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	// Tool keeps no SMS data per item, so there is nothing to forget.
	public static void DelSmsInfo(int index) {
	}

	// The sent result comes back as a broadcast and reaches bwPaySMS.pknum through MyHandler.
	public static void sendSMS(String text, String number, boolean flag) {
		final Context app = _Midlet.getApplicationContext();
		final MyHandler handler = new MyHandler(Looper.getMainLooper());
		BroadcastReceiver sentReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Each send gets its own receiver, which removes itself after the first result.
				app.unregisterReceiver(this);
				handler.obtainMessage(0, getResultCode(), 0).sendToTarget();
			}
		};
		// The receiver is registered before sending so that a fast result cannot be missed.
		app.registerReceiver(sentReceiver, new IntentFilter(SMS_SENT), Context.RECEIVER_NOT_EXPORTED);
		PendingIntent sent = PendingIntent.getBroadcast(app, 0,
				new Intent(SMS_SENT).setPackage(app.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		try {
			SmsManager.getDefault().sendTextMessage(number, null, text, sent, null);
		} catch (RuntimeException e) {
			// Without this, the receiver of a send that never started would stay registered.
			app.unregisterReceiver(sentReceiver);
			throw e;
		}
	}
}
