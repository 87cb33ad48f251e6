/*
 * A single boolean preference for the licence, plus the locale flag. setRegister and
 * setNotRegister write is_register, isRegister reads it back with false as the default, and the ad
 * entry points are empty.
 */
package com.galmera.spc.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.galmera.util.preference.DefaultPreferenceUtil;

import java.util.Locale;

/**
 * Ads and the licence flag. The flag is kept in the default preferences and read on each call, so
 * it holds without init() (a receiver reads it too). No ad service can be had, so no ad is shown.
 */
public class AdMgr {
	private static final String IS_REGISTER = "is_register";

	/**
	 * True for a Chinese locale; it picks the Chinese price file.
	 */
	public static boolean ZH_LOCAL = isZhLocale();

	/**
	 * Matches zh_CN and plain zh only; zh_TW or zh_HK give false.
	 */
	private static boolean isZhLocale() {
		Locale locale = Locale.getDefault();
		return locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE);
	}

	/**
	 * Reads the locale again, because the static initial value is taken once when the class loads
	 * and the locale may have changed since.
	 */
	public static void init(Context ctx) {
		ZH_LOCAL = isZhLocale();
	}

	public static boolean isRegister(Context ctx) {
		return DefaultPreferenceUtil.getBoolean(ctx, IS_REGISTER, false);
	}

	public static void setRegister(Context ctx) {
		DefaultPreferenceUtil.setBoolean(ctx, IS_REGISTER, true);
	}

	public static void setNotRegister(Context ctx) {
		DefaultPreferenceUtil.setBoolean(ctx, IS_REGISTER, false);
	}

	public static void initAd(Activity activity) {
		initAd(activity, null, false);
	}

	/**
	 * Adds no ad view.
	 */
	public static void initAd(Activity activity, ViewGroup adLayout, boolean flag) {
	}
}
