/*
 * An Entry variant that opens GetFullVersion with "notification" set to true, then closes itself.
 */
package com.galmera.spc;

import android.content.Intent;

import com.galmera.spc.ui.GetFullVersion;

public class FullVersionEntry extends Entry {

	@Override
	public void startNewActivity() {
		Intent i = new Intent(this,GetFullVersion.class);
		i.putExtra("notification", true);
		startActivity(i);
		finish();
	}

}
