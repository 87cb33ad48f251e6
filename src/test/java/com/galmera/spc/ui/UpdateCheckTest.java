/*
 * Runs the app's startup version check and licence re-check, with GetFullVersionTest setting up
 * the phone and server, each test starting from a fresh AppRun.host. The first test launches once
 * so the check can store version 99, then relaunches to see the offer and its market link, then
 * launches a third time to see no second offer. The second test goes offline, buys the full
 * version, and checks that a later start in a new process ends with the app unregistered.
 */
package com.galmera.spc.ui;

import static com.galmera.spc.ui.GetFullVersionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.preference.PreferenceMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main menu's update check and the licence (IMEI) re-check against the server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private static final String LINK = "http://www.vendor.example/download/spc.apk";

	private PreferenceMgr _prefs;

	@Before
	public void setUp() throws Exception {
		AppRun.host();
		GetFullVersionTest.phone();
		_prefs = new PreferenceMgr(RuntimeEnvironment.getApplication());
	}

	@Test
	public void newerVersionIsOfferedOnceWithLinkAndChangeLog() throws Exception {
		AppRun.launch();
		// The first launch only stores the version; await holds the test until version 99 is
		// stored, and the offer is checked on the next launch.
		await(() -> _prefs.getLatestVersionCode() == 99);

		Activity menu = AppRun.launch();
		String texts = GetFullVersionTest.dialogTexts();
		assertTrue(texts.contains("- Faster blacklist matching") && texts.contains(LINK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(menu).getNextStartedActivity();
		// The positive button opens a market search for the app's package, not the download link
		// shown in the text.
		assertEquals("market://search?q=pname:com.galmera.spc", market.getDataString());

		AppRun.launch();
		// not again within three days
		assertEquals(2, GetFullVersionTest.dialogTexts().split(LINK, -1).length);
	}

	@Test
	public void unreachableServerStoresNothingAndRefusedImeiUnregisters() throws Exception {
		GetFullVersionTest.offline();
		GetFullVersionTest.buyFullVersion();
		assertEquals(0, _prefs.getLatestVersionCode());
		assertTrue(AdMgr.isRegister(RuntimeEnvironment.getApplication()));

		// A new process, so the launch below runs the startup check again; the await waits for
		// that check to unregister the app.
		AppRun.host();
		AppRun.launch();
		await(() -> !AdMgr.isRegister(RuntimeEnvironment.getApplication()));
		GridView grid = (GridView) AppRun.launch().findViewById(R.id.grid_menu);
		assertEquals(8, grid.getAdapter().getCount());
		assertFalse(AdMgr.isRegister(grid.getContext()));
	}
}
