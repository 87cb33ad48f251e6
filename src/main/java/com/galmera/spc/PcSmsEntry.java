/*
 * An Entry variant that passes its incoming "number" extra on as the "id" extra of
 * ConversationSmsLog.
 */
package com.galmera.spc;

import android.content.Intent;

import com.galmera.spc.ui.ConversationSmsLog;

public class PcSmsEntry extends Entry {

	@Override
	public void startNewActivity() {
		String number = getIntent().getStringExtra("number");
		Intent i = new Intent(PcSmsEntry.this, ConversationSmsLog.class);
		// CLEAR_TOP reuses a ConversationSmsLog already in the task instead of stacking a new one.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("id", number);
		startActivity(i);
		finish();
	}

}
