/*
 * Works like DefaultPreferenceUtil, but on a file the caller names and for booleans only; each
 * call passes both the file name and the key.
 */
package com.galmera.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes a named private preferences file. Each setter commits at once.
 */
public final class SharedPreferenceUtil {

	private SharedPreferenceUtil() {
	}

	private static SharedPreferences getPreferences(Context ctx, String prefFileName) {
		// MODE_PRIVATE limits the file to this app. An unused name gives empty preferences, and
		// the file is created on the first commit.
		return ctx.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context ctx, String prefFileName, String key, boolean defValue) {
		return getPreferences(ctx, prefFileName).getBoolean(key, defValue);
	}

	public static void setBoolean(Context ctx, String prefFileName, String key, boolean value) {
		getPreferences(ctx, prefFileName).edit().putBoolean(key, value).commit();
	}
}
