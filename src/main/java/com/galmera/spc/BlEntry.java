/*
 * An Entry variant that, after the password check, opens the log screen filtered by the spam label
 * and then closes itself.
 */
package com.galmera.spc;

import android.content.Intent;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.util.SpcUtil;

public class BlEntry extends Entry {

	@Override
	public void startNewActivity() {
		LoggerFactory.logger.error(getClass(),"BlEntry");
		blockLogs();
		finish();
	}
	
	private void blockLogs() {
		// The spam label id goes in as a string value, together with the label action.
		Intent i = SpcUtil.getLogIntent(this, SpcConstant.INTENT_VALUE_LOG_BY_LABEL, String.valueOf(FilterManager.INSTANSE.getSpamLabelID()), SpcConstant.INTENT_VALUE_ACTION_LABEL);
		startActivity(i);
	}

}
