/*
 * Shows the conversation_setting preferences inside the shared settings layout, starts ads, and
 * reports resume and pause to HistoryViewStack by class name, as the other settings screens do.
 */
package com.galmera.spc.ui.setting;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.galmera.spc.R;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.util.HistoryViewStack;

public class ConversationSetting extends PreferenceActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		addPreferencesFromResource(R.xml.conversation_setting);
		AdMgr.initAd(this);
	}

    @Override
    protected void onResume() {
    	HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
    	super.onResume();
    }
    @Override
    protected void onPause() {
    	HistoryViewStack.setPausedActivityName(getClass().getName());
    	super.onPause();
    }
}
