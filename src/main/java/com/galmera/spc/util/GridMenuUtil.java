/*
 * Supplies parallel icon and label resource arrays for the main and tools grid menus, where entry
 * i of each icon array goes with entry i of the matching name array.
 */
package com.galmera.spc.util;

import android.content.Context;

import com.galmera.spc.R;
import com.galmera.spc.ad.AdMgr;

public class GridMenuUtil {
	/**
	 * Unregistered installs, per AdMgr.isRegister, get eight entries ending in buy_now; registered
	 * ones get the first seven only. Keep the order in step with getMainMenuNameResArray.
	 */
	public static int[] getMainMenuIconResArray(Context ctx) {
		if (!AdMgr.isRegister(ctx)) {
			return new int[] { R.drawable.conversation, R.drawable.blacklist,
					R.drawable.block_logs, R.drawable.settings, R.drawable.background,
					R.drawable.help, R.drawable.about, R.drawable.buy_now };
		} else {
			return new int[] { R.drawable.conversation, R.drawable.blacklist,
					R.drawable.block_logs, R.drawable.settings, R.drawable.background,
					R.drawable.help, R.drawable.about };
		}
	}

	public static int[] getMainMenuNameResArray(Context ctx) {
		if (!AdMgr.isRegister(ctx)) {
			return new int[] { R.string.conversation, R.string.blacklist,
					R.string.block_logs, R.string.setting, R.string.change_background,
					R.string.help, R.string.about, R.string.get_full_version };
		} else {
			return new int[] { R.string.conversation, R.string.blacklist,
					R.string.block_logs, R.string.setting, R.string.change_background,
					R.string.help, R.string.about };
		}
	}
	
	/**
	 * Six tool entries; their order must match getToolsNameResArray.
	 */
	public static int[] getToolsIconResArray(Context ctx) {
		return new int[] { 
				R.drawable.tips, 
				R.drawable.backup,
				R.drawable.labels, 
				R.drawable.filters,
				R.drawable.apply_filters,
				R.drawable.feedback
				};
	}

	public static int[] getToolsNameResArray(Context ctx) {
		return new int[] { 
				R.string.tips, 
				R.string.backup,
				R.string.labels, 
				R.string.filters,
				R.string.apply_filter,
				R.string.feedback
				};
	}
}
