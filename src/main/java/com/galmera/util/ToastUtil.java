/*
 * Each call builds a new Toast with Toast.makeText and shows it at once. The int overloads load a
 * string resource and the String ones show the text as given. Toast.makeText needs a thread with a
 * Looper, normally the UI thread.
 */
package com.galmera.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short and long toasts from a string resource or a text.
 */
public final class ToastUtil {

	private ToastUtil() {
	}

	public static void alertShort(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}

	public static void alertShort(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	public static void alertLong(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_LONG).show();
	}

	public static void alertLong(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
	}
}
