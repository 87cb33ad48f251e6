package com.galmera.spc.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.galmera.spc.R;
import com.galmera.spc.db.SpcDBHelper;

/**
 * Hosts two tabs, each running its own activity: the blacklist first, then the block filters.
 */
public class BlockSettingTab extends TabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The child activities also call SpcDBHelper.init, so each can run on its own.
		SpcDBHelper.init(this);
		setTitle(R.string.blacklist);

		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Resusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent(this, Blacklist.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost
				.newTabSpec("blacklist")
				.setIndicator(
						this.getString(R.string.blacklist),
						getResources().getDrawable(
								R.drawable.blacklist_56)).setContent(intent);
		// Tabs appear in the order they are added, and the tags identify them within the host.
		tabHost.addTab(spec);
		
		intent = new Intent(this, BlockFilters.class);
		spec = tabHost
			.newTabSpec("filters")
			.setIndicator(
					this.getString(R.string.block_filter),
					getResources().getDrawable(
							R.drawable.block_filters))
			.setContent(intent);
		tabHost.addTab(spec);
	}
}
