/*
 * Tests applying filters to the phone's existing SMS and call log, and the block-log tabs that
 * show what was moved. Each test starts from a launched main menu with SPAM registered as a
 * private contact named Spammer, then seeds either the host providers or the block logs directly.
 * The RealTabs shadows set in Config back the tab host, spec, activity and manager, which the
 * tests rely on when reading a tab's current activity.
 */
package com.galmera.spc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.GridView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcCallLog;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcSMSLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.host.HostProviders;
import stubs.host.RealTabs;

/** Applying filters to the phone's logs, and the block logs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.Manager.class})
public class LogsTest {
	// The filtered sender in every test; start registers it through Ui.contact as Spammer.
	private static final String SPAM = "13800000001";
	private Context _app;
	private Activity _menu;

	@Before
	public void start() throws Exception {
		_menu = Ui.launch();
		_app = RuntimeEnvironment.getApplication();
		Ui.contact(SPAM, "Spammer", 0);
	}

	/** The number's old calls and SMS leave the phone's logs for the block logs. */
	@Test
	public void applyFilters() throws Exception {
		// The first SMS carries a +86 prefix, so matching must ignore the country code; the
		// friend's SMS has to stay.
		HostProviders.receiveSms(_app, "+86" + SPAM, "old offer");
		HostProviders.receiveSms(_app, "13900000002", "from a friend");
		HostProviders.logCall(_app, SPAM, CallLog.Calls.MISSED_TYPE);
		// Tool grid item 4 opens the selection screen, and the alert it shows is confirmed before
		// the list is checked.
		shadowOf((GridView) _menu.findViewById(R.id.tools)).performItemClick(4);
		final ListActivity select = (ListActivity) AppRun.next(_menu);
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Spammer", Ui.row(select.getListView(), 0, R.id.name));
		Ui.tap(select.getListView(), 0);
		select.findViewById(R.id.btn_next).performClick();
		// Waits for both the screen to finish and the inbox to hold only the friend's SMS.
		Ui.await(() -> select.isFinishing() && Ui.count(Uri.parse("content://sms")) == 1);

		// The success toast is formatted with 1 and 1, one moved SMS and one moved call.
		assertEquals(String.format(_app.getString(R.string.applying_success), 1, 1), ShadowToast.getTextOfLatestToast());
		assertEquals(1, Ui.count(Uri.parse("content://sms")));
		assertEquals(0, Ui.count(CallLog.Calls.CONTENT_URI));
		// Both moved items are filed under the spam label.
		long spam = FilterManager.INSTANSE.getSpamLabelID();
		Cursor sms = SpcDBHelper.fetchSpcSmsLogCursorByLabel(spam);
		assertTrue(sms.moveToFirst());
		assertEquals("old offer", SpcDBHelper.buildSpcLogItem(sms).getContent());
		assertEquals(1, SpcDBHelper.fetchSpcCallLogCursorByLabel(spam).getCount());
	}

	/** Block logs show the SMS with its sender, read once shown; Delete and Clear empty the tabs. */
	@Test
	public void blockLogs() throws Exception {
		long spam = FilterManager.INSTANSE.getSpamLabelID();
		// Seeds one SMS and one call straight into the spam label's block logs.
		SpcDBHelper.addSpcLog(new SpcSMSLog(SPAM, 1000L, "win a prize", spam, true, -1, 0));
		SpcDBHelper.addSpcLog(new SpcCallLog(SPAM, 2000L, spam, true, false));
		// Menu item 2 opens the block logs on the SMS tab.
		TabActivity logs = (TabActivity) Ui.menu(_menu, 2);
		ListActivity sms = (ListActivity) logs.getCurrentActivity();
		assertEquals("Spammer", Ui.row(sms.getListView(), 0, R.id.name));
		assertEquals("win a prize", Ui.row(sms.getListView(), 0, R.id.content));
		// Showing the SMS tab leaves the label with no new SMS log.
		assertFalse(SpcDBHelper.isLabelHasNewSMSLog(spam));
		Ui.longPress(sms.getListView(), 0);
		Ui.pick(sms.getString(R.string.delete));
		assertEquals(0, sms.getListView().getCount());

		logs.getTabHost().setCurrentTabByTag("call");
		ListActivity calls = (ListActivity) logs.getCurrentActivity();
		assertEquals("Spammer", Ui.row(calls.getListView(), 0, R.id.name));
		// The call tab's left bar clears all of the label's calls after its confirmation.
		calls.findViewById(R.id.left_bar).performClick();
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, calls.getListView().getCount());
		assertEquals(0, SpcDBHelper.fetchSpcCallLogCursorByLabel(spam).getCount());
	}

	/** Call dials the pressed row's sender, also when the screen resumes with the menu open. */
	@Test
	public void callFromBlockLogs() throws Exception {
		long spam = FilterManager.INSTANSE.getSpamLabelID();
		SpcDBHelper.addSpcLog(new SpcSMSLog(SPAM, 1000L, "win a prize", spam, true, -1, 0));
		SpcDBHelper.addSpcLog(new SpcSMSLog("13800000003", 2000L, "free trip", spam, true, -1, 0));
		ListActivity sms = (ListActivity) ((TabActivity) Ui.menu(_menu, 2)).getCurrentActivity();
		// The two rows' order isn't assumed; the expected number is worked out from row 1's
		// content.
		String second = "win a prize".equals(Ui.row(sms.getListView(), 1, R.id.content)) ? SPAM : "13800000003";
		Ui.longPress(sms.getListView(), 1);
		// A resume runs between the long press and the pick, and Call must still dial row 1's
		// sender.
		new Instrumentation().callActivityOnResume(sms);
		Ui.idle();
		Ui.pick(sms.getString(R.string.call_him_her));
		assertEquals("tel:" + second, shadowOf(sms).getNextStartedActivity().getDataString());
	}
}
