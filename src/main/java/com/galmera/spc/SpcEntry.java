/*
 * An Entry variant that opens PrivateConversation after the password check and closes itself.
 */
package com.galmera.spc;

import android.content.Intent;

import com.galmera.spc.ui.PrivateConversation;

public class SpcEntry extends Entry {

	@Override
	public void startNewActivity() {
		Intent i = new Intent(SpcEntry.this, PrivateConversation.class);
		startActivity(i);
		finish();
	}

}
