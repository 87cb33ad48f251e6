/*
 * Remembers, in one static field, the name of the last paused activity and starts the BackEntry
 * screen when that same activity resumes with the password preference on.
 */
package com.galmera.spc.util;

import android.app.Activity;
import android.content.Intent;

import com.galmera.spc.BackEntry;
import com.galmera.util.preference.DefaultPreferenceUtil;

public class HistoryViewStack {

	protected static String LAST_ACTIVIY_NAME = "";

	public static void setPausedActivityName(String name) {
		LAST_ACTIVIY_NAME = name;
	}
	
	public static void resetLastActivityName() {
		LAST_ACTIVIY_NAME = "";
	}
	
	/**
	 * The stored name is cleared on every call, so a match counts only once.
	 */
	public static void isBackFromOtherApp(Activity ctx, String current) {
		if (LAST_ACTIVIY_NAME.equals(current)) {
			LAST_ACTIVIY_NAME = "";
			boolean enablePassword = DefaultPreferenceUtil.getBoolean(ctx,
					"password", false);
			if (enablePassword) {
				Intent i = new Intent(ctx, BackEntry.class);
				ctx.startActivity(i);
			}
		} else {
			LAST_ACTIVIY_NAME = "";
		}
	}
}
