/*
 * Builds a two-tab screen of SMS and call logs for either one contact number or one label, passing
 * the intent's condition and id to each tab's activity. When the action is "conversation", the SMS
 * tab uses ConversationSmsLog; otherwise it uses SmsLog. Opening the screen marks SMS entries as
 * read and resets the SMS tab icon. Switching tabs repeats that for SMS, or for call entries when
 * a conversation is shown. The call tab starts with a missed-call icon only when a conversation
 * contact has unread call entries.
 */
package com.galmera.spc.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TabHost;

import com.galmera.demo.layout.LayoutManager;
import com.galmera.spc.R;
import com.galmera.spc.data.GlobalSession;
import com.galmera.spc.db.SpcDBHelper;

public class LogsTab extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpcDBHelper.init(this);
		
		setTitle(R.string.block_logs);

		GlobalSession.cancelBlackListNoti();

		LayoutManager.init(this);

		TabHost tabHost = getTabHost();

		// get params
		final String condition = this.getIntent().getStringExtra("condition");
		final String id = this.getIntent().getStringExtra("id");
		final String action = this.getIntent().getStringExtra("action");

		// Tab for SMS
		Intent i;
		if ("conversation".equals(action)) {
			i = new Intent(this, ConversationSmsLog.class);
		} else {
			i = new Intent(this, SmsLog.class);
		}
		i.putExtra("condition", condition);
		i.putExtra("id", id);
		TabHost.TabSpec smsTab = tabHost.newTabSpec("sms");
		smsTab.setIndicator(getString(R.string.sms), getResources().getDrawable(R.drawable.sms));
		smsTab.setContent(i);
		tabHost.addTab(smsTab);

		// Tab for CallLog
		Intent i1 = new Intent(this, CallLog.class);
		i1.putExtra("condition", condition);
		i1.putExtra("id", id);
		i1.putExtra("action", action);
		TabHost.TabSpec callTab = tabHost.newTabSpec("call");

		// The icon is chosen once here; later it is reset only by clearMissedCallIcon.
		callTab.setIndicator(getString(R.string.call), getResources().getDrawable(getCallLogHeaderIcon(id, action)));
		callTab.setContent(i1);
		tabHost.addTab(callTab);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if ("sms".equals(tabId)) {
					// clear the sms notification icon
					clearNewMessageIcon(condition, id);
				} else {
					// clear the call missed icon
					clearMissedCallIcon(action, id);
				}
			}
		});

		// The change listener is added after the tabs, so the first-shown SMS tab is cleared
		// directly here.
		clearNewMessageIcon(condition, id);
	}

	private void clearNewMessageIcon(String condition, String number) {
		// update DB
		if ("number".equals(condition)) {
			if (SpcDBHelper.isContactHasNewSMSLog(number))
				SpcDBHelper.updateConactSMSLogAsRead(number);
		} else {
			// A non-numeric id throws NumberFormatException here, because only the "number"
			// condition skips parsing.
			long labelId = Long.parseLong(number);
			if (SpcDBHelper.isLabelHasNewSMSLog(labelId))
				SpcDBHelper.updateLabelSMSLogAsRead(labelId);
		}

		// Child 0 is the SMS tab because it was added first.
		ImageView imageType = (ImageView) getTabHost().getTabWidget().getChildAt(0).findViewById(android.R.id.icon);
		imageType.setImageResource(R.drawable.sms);

	}

	private void clearMissedCallIcon(String action, String number) {
		// Only conversation views clear call state; label views keep the plain call icon, as
		// getCallLogHeaderIcon also does.
		if ("conversation".equals(action)) {
			if (SpcDBHelper.isContactHasNewCallLog(number)) {
				SpcDBHelper.updateContactCallLogAsRead(number);
				// Child 1 is the call tab, the second one added, and its icon is changed only when
				// there were unread calls.
				ImageView imageType = (ImageView) getTabHost().getTabWidget().getChildAt(1).findViewById(
						android.R.id.icon);
				imageType.setImageResource(R.drawable.call);
			}
		}
	}

	// get the correct header icon for call log tab. new message or missed call.
	private int getCallLogHeaderIcon(String id, String action) {
		if ("conversation".equals(action)) {
			if (SpcDBHelper.isContactHasNewCallLog(id)) {
				return R.drawable.missed_call;
			} else {
				return R.drawable.call;
			}
		} else {
			// filter by label, so always return normal icon.
			return R.drawable.call;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
