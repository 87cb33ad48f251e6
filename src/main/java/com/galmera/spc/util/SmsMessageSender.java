/*
 * Forwards each outgoing SMS to the shared SmsManagerHelper, passing the message, its log id, the
 * context, a fixed action string and a null last argument.
 */
package com.galmera.spc.util;

import android.content.Context;

import com.galmera.util.SmsManagerHelper;

public class SmsMessageSender {
	private static String SMS_SEND_ACTIOIN = "com.galmera.spc.SEND_MESSAGE_ACTION";
	Context _ctx;

	public SmsMessageSender(Context ctx) {
		_ctx = ctx;
	}

	public void sendMessage(String address, String message, long logId) {
		SmsManagerHelper.getSmsManagerInstance().sendMessage(address, message, logId, _ctx, SMS_SEND_ACTIOIN, null);
	}

}
