/*
 * Each call fetches the default SharedPreferences anew from PreferenceManager, which returns one
 * cached instance per file in a process. Every reader therefore sees a value as soon as a setter
 * has stored it, and commit() has written it to disk before the setter returns.
 */
package com.galmera.util.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default shared preferences, the same file the preference screens write.
 * Each setter commits at once.
 */
public final class DefaultPreferenceUtil {
	/**
	 * A default for getInt that no stored value uses, so a caller can tell "never stored".
	 */
	public static final int INVALIDATE_INT_VALUE = Integer.MIN_VALUE;

	private DefaultPreferenceUtil() {
	}

	private static SharedPreferences getPreferences(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		return getPreferences(ctx).getBoolean(key, defValue);
	}

	public static void setBoolean(Context ctx, String key, boolean value) {
		getPreferences(ctx).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context ctx, String key, int defValue) {
		// A key stored with another type makes the getter throw ClassCastException instead of
		// returning defValue.
		return getPreferences(ctx).getInt(key, defValue);
	}

	public static void setInt(Context ctx, String key, int value) {
		getPreferences(ctx).edit().putInt(key, value).commit();
	}

	public static String getString(Context ctx, String key, String defValue) {
		return getPreferences(ctx).getString(key, defValue);
	}

	public static void setString(Context ctx, String key, String value) {
		// A null value removes the key, so a later getString returns defValue.
		getPreferences(ctx).edit().putString(key, value).commit();
	}
}
