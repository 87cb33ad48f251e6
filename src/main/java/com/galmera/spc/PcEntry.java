/*
 * An Entry variant that opens the Conversation screen after the password check and closes itself.
 */
package com.galmera.spc;

import android.content.Intent;

import com.galmera.spc.ui.Conversation;

public class PcEntry extends Entry {

	@Override
	public void startNewActivity() {
		Intent i = new Intent(PcEntry.this, Conversation.class);
		startActivity(i);
		finish();
	}

}
