/*
 * Small Android helpers for dialling, mailing, a device-bound code and contact checks. The contact
 * checks rest on ContactHelper's number lookup, which gives -1 for no match. Each helper that
 * starts an intent logs and swallows the case where no app can take it.
 */
package com.galmera.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.util.SpcUtil;

public final class AndroidUtil {

	private AndroidUtil() {
	}

	/**
	 * Opens the dialer with the number filled in.
	 */
	public static void call(Context ctx, String number) {
		try {
			// ACTION_DIAL only fills in the dialer and places no call by itself.
			ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		} catch (ActivityNotFoundException e) {
			LoggerFactory.logger.error(AndroidUtil.class, e);
		}
	}

	/**
	 * The phone contact id for the number, or -1 when no contact has it.
	 */
	public static long getIdByNumber(Context ctx, String number) {
		return ContactHelper.getIdByNumber(ctx.getContentResolver(), number);
	}

	/**
	 * Lets the user pick a mail app with the addresses, subject and body filled in.
	 */
	public static void sendMail(Context ctx, String[] to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// This type limits the choice to apps that handle mail.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		try {
			// The subject doubles as the chooser's title.
			ctx.startActivity(Intent.createChooser(intent, subject));
		} catch (ActivityNotFoundException e) {
			LoggerFactory.logger.error(AndroidUtil.class, e);
		}
	}

	/**
	 * A 16-character code made from the IMEI and key, or "" when the IMEI cannot be read.
	 */
	public static String generateRegisterCode(Context ctx, String key) {
		String imei = SpcUtil.getIMEI(ctx);
		// The same IMEI and key always give the same code.
		return "".equals(imei) ? "" : MD5.get16MD5(imei + key);
	}

	/**
	 * True when no phone contact has the number; an empty number (a hidden caller) is never a
	 * contact.
	 */
	public static boolean isNotLocalContact(ContentResolver cr, String number) {
		// ContactHelper returns -1 both for no match and for an empty number, so both count as not
		// a contact.
		return ContactHelper.getIdByNumber(cr, number) == -1;
	}

	public static boolean isLocalContact(Context ctx, String number) {
		// The negation of isNotLocalContact, so an empty number is never local.
		return !isNotLocalContact(ctx.getContentResolver(), number);
	}
}
