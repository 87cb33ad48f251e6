/*
 * init takes the activity and does nothing with it, so where a screen calls it in its start-up
 * order has no effect.
 */
package com.galmera.demo.layout;

import android.app.Activity;

/**
 * Called by screens after their content is set. The code asks nothing of it beyond the call, and
 * the screens lay themselves out from their layouts, so there is nothing to set up.
 */
public class LayoutManager {
	public static void init(Activity activity) {
	}
}
