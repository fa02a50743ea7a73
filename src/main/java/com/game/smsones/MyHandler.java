/*
 * Turns a delivered message into the payment status in bwPaySMS.pknum, on the looper it was built
 * with; Tool gives it the main looper.
 */
package com.game.smsones;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MyHandler extends Handler {
	// messages the price stands for (m_pric/200), set by bwPaySMS before each send
	public static int num;

	public MyHandler(Looper looper) {
		super(looper);
	}

	// arg1 is the sent-result code of the SMS: bwPaySMS reads 2 as sent, 1 as failed
	public void handleMessage(Message msg) {
		bwPaySMS.pknum = msg.arg1 == Activity.RESULT_OK ? 2 : 1;
	}
}
