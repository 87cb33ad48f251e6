/*
 * Writes through DefaultPreferenceUtil, so the code is committed to disk before setRegisterCode
 * returns; a null code removes the key.
 */
package com.galmera.util;

import android.content.Context;

import com.galmera.util.preference.DefaultPreferenceUtil;

public final class RegisterHelper {
	private static final String REGISTER_CODE = "register_code";

	private RegisterHelper() {
	}

	/**
	 * Keeps the registration code in the default preferences.
	 */
	public static void setRegisterCode(Context ctx, String code) {
		DefaultPreferenceUtil.setString(ctx, REGISTER_CODE, code);
	}
}
