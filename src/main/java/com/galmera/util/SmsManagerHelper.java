/*
 * A single stateless instance sends SMS through the platform default SmsManager. Both send methods
 * ask SmsMessage how many parts the text needs and choose a single or a multipart send from that.
 * sendMessage also gives the platform a broadcast PendingIntent carrying the log id, so the send
 * result comes back to this app tagged with that id.
 */
package com.galmera.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;

/**
 * Sends SMS through android.telephony.SmsManager and builds bitmap drawables.
 */
public class SmsManagerHelper {
	private static final SmsManagerHelper INSTANCE = new SmsManagerHelper();

	private SmsManagerHelper() {
	}

	public static SmsManagerHelper getSmsManagerInstance() {
		return INSTANCE;
	}

	/**
	 * Sends without status reports; a long body goes as a multipart message.
	 */
	public void sendTextMessage(String address, String body) {
		SmsManager smsManager = SmsManager.getDefault();
		if (isMultipart(body)) {
			smsManager.sendMultipartTextMessage(address, null, smsManager.divideMessage(body), null,
					null);
		} else {
			smsManager.sendTextMessage(address, null, body, null, null);
		}
	}

	/**
	 * Sends message and has the result broadcast as sentAction, the intent carrying logId as the
	 * long extra "log_id". A multipart message reports on every part. No delivery report is
	 * asked for: the one caller passes no deliveredAction.
	 */
	public void sendMessage(String address, String message, long logId, Context ctx,
			String sentAction, String deliveredAction) {
		PendingIntent sentIntent = buildStatusIntent(ctx, sentAction, logId);

		SmsManager smsManager = SmsManager.getDefault();
		if (isMultipart(message)) {
			ArrayList<String> parts = smsManager.divideMessage(message);
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			// Every part gets the same PendingIntent, so an n-part message yields n broadcasts
			// with the same log id and no part index.
			for (int i = 0; i < parts.size(); i++) {
				sentIntents.add(sentIntent);
			}
			smsManager.sendMultipartTextMessage(address, null, parts, sentIntents, null);
		} else {
			smsManager.sendTextMessage(address, null, message, sentIntent, null);
		}
	}

	private static boolean isMultipart(String text) {
		// Index 0 is the number of SMS the text needs. For example, 160 plain GSM characters give
		// 1 and 161 give 2, which makes it multipart.
		return SmsMessage.calculateLength(text, false)[0] > 1;
	}

	/**
	 * A broadcast for this app's receiver; the request code is the log id, so pending sends of
	 * different messages do not share extras.
	 */
	private static PendingIntent buildStatusIntent(Context ctx, String action, long logId) {
		Intent intent = new Intent(action);
		// The package restricts the broadcast to receivers in this app.
		intent.setPackage(ctx.getPackageName());
		intent.putExtra("log_id", logId);
		// Without FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code and
		// action is reused as it is. Log ids 7 and 8 give request codes 7 and 8, so they stay
		// apart.
		return PendingIntent.getBroadcast(ctx, (int) logId, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	public BitmapDrawable getBitMapDrawable(Context ctx, Bitmap bitmap) {
		return new BitmapDrawable(ctx.getResources(), bitmap);
	}
}
