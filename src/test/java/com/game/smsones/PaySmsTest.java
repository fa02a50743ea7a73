/*
 * Tests of the SMS pay screen and of sending a pay SMS under Robolectric. One walks the pay screen
 * with no billing code and sees it end unpaid with nothing saved. The other sends through
 * Tool.sendSMS, fires the sent intent with a chosen result code and reads what bwPaySMS.pknum
 * becomes.
 */
package com.game.smsones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.game.Engine.Manager;
import com.game.Engine.Midlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaySmsTest {

	/**
	 * Fills the static Midlet.instance and Midlet.m_Manager, which the pay screen and Tool use.
	 */
	private static Midlet midlet() {
		Midlet.instance = Robolectric.buildActivity(Midlet.class).get();
		Midlet.m_Manager = new Manager(Midlet.instance);
		Midlet.m_Manager.setDefaultFontSize(18);
		return Midlet.instance;
	}

	// The manifest carries no billing code: SysManager.cmdSendMsg stops at its gate, and the pay
	// screen itself has nothing to send, so the point ends unpaid ("3").
	@Test
	public void noBillingCodeEndsUnpaid() {
		// The -6 and -7 given here are the two key codes pressed below.
		bwPaySMS pay = new bwPaySMS(null, 50, 480, 320, midlet(), Midlet.m_Manager, -6, -7, Manager.def_font, false);
		assertNull(Midlet.getJadInfo("SMS-Billing-Code6"));
		// Point 6 matches SMS-Billing-Code6 and MsgBoolean[6].
		pay.doBwPay(0, 6, null, true, false);
		Graphics g = Image.createImage(480, 320).getGraphics();
		pay.paint(g);
		pay.update();
		pay.update();
		pay.keyPressed(-6);
		pay.update();
		pay.keyPressed(-7);
		assertEquals("3", pay.update()[0]);
		// Saving the flags leaves point 6 at 0.
		Tool.SaveMessageBoolean(false);
		assertEquals(0, Tool.MsgBoolean[6]);
	}

	@Test
	public void sentResultReachesPknum() throws Exception {
		// sendSMS works through Tool._Midlet, so that is set first.
		Tool._Midlet = midlet();
		// A generic failure ends as 1 and success as 2.
		assertEquals(1, sendAndReport(SmsManager.RESULT_ERROR_GENERIC_FAILURE));
		assertEquals(2, sendAndReport(Activity.RESULT_OK));
	}

	private static int sendAndReport(int resultCode) throws Exception {
		// pknum is static, so it is reset before each send.
		bwPaySMS.pknum = 0;
		Tool.sendSMS("text", "10086", true);
		PendingIntent sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent();
		// Delivers the chosen result code; the receiver runs only once the main looper is idled.
		sent.send(resultCode);
		shadowOf(Looper.getMainLooper()).idle();
		return bwPaySMS.pknum;
	}
}
