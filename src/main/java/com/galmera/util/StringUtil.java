/*
 * Static, stateless text helpers. Only getLanguageForPaypal reads anything beyond its arguments:
 * the context's current locale.
 */
package com.galmera.util;

import android.content.Context;
import android.util.Patterns;

import java.util.Locale;

public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * True when the whole string is an e-mail address; false for null.
	 */
	public static boolean isEmailAddress(String s) {
		return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}

	/**
	 * "sender: body" on one line; the one caller passes no subject.
	 */
	public static String buildTickerMessage(String sender, String subject, String body) {
		// The subject is ignored. For example, sender Ann with body hi, newline, there gives "Ann:
		// hi there", and a null sender prints as null.
		return (sender + ": " + body).replace('\n', ' ').replace('\r', ' ');
	}

	/**
	 * Fills the %1$s style placeholders of a string resource.
	 */
	public static String format(String pattern, Object... args) {
		// Uses the default locale, so numbers in the arguments are formatted for the device's
		// region.
		return String.format(pattern, args);
	}

	/**
	 * The PayPal language code for the current locale: zh_CN for Chinese, en_US otherwise.
	 */
	public static String getLanguageForPaypal(Context ctx) {
		Locale locale = ctx.getResources().getConfiguration().locale;
		// Only the language is compared, so zh_TW also gives zh_CN, while fr_FR gives en_US.
		if (locale != null && "zh".equals(locale.getLanguage())) {
			return "zh_CN";
		}
		return "en_US";
	}
}
