/*
 * Drives the two tabs of the blacklist screen through the Ui helpers, starting from a freshly
 * launched menu in each test. The tests cover importing a number from an SMS thread, editing a
 * row's block type, opening the menu of the tapped row, toggling the unknown-source filter, and
 * saving keyword conditions. Each test then checks the effect in FilterManager, SpcContactManager
 * and SpcDBHelper, and re-reads the wording each row displays. @Config installs the RealTabs
 * shadows for the tab host, spec, activity and manager, which tabs() and the tab switches go
 * through.
 */
package com.galmera.spc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ListActivity;
import android.app.TabActivity;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcSMSLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubs.host.HostProviders;
import stubs.host.RealTabs;

/** The blacklist and block-filters tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.Manager.class})
public class BlacklistTest {
	// SPAM is both the sender of the incoming SMS and the number put on the blacklist.
	private static final String SPAM = "13800000001";
	private Activity _menu;

	@Before
	public void start() throws Exception {
		_menu = Ui.launch();
	}

	/** Opens the blacklist screen from the menu and gives the tab shown, after the first-visit tip. */
	private TabActivity tabs() throws Exception {
		TabActivity tabs = (TabActivity) Ui.menu(_menu, 1);
		Ui.idle();
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		return tabs;
	}

	/**
	 * A number from an SMS thread goes on the blacklist with its SMS, whose text
	 * stays out of the system log; the tab lists it.
	 */
	@Test
	public void importFromSmsThread() throws Exception {
		// The SMS goes into the host's SMS provider, so the thread list has one thread to import
		// from.
		HostProviders.receiveSms(RuntimeEnvironment.getApplication(), SPAM, "cheap loans");
		ListActivity blacklist = (ListActivity) tabs().getCurrentActivity();
		assertEquals(0, blacklist.getListView().getCount());
		blacklist.findViewById(R.id.left_bar).performClick();
		Activity importNumber = AppRun.next(blacklist);
		// Row 3 of the import list is the source that leads to SMS threads.
		Ui.tap((ListView) importNumber.findViewById(R.id.import_list), 3);
		ListActivity threads = (ListActivity) AppRun.next(importNumber);
		assertEquals(SPAM, Ui.row(threads.getListView(), 0, R.id.field_name));
		Ui.tap(threads.getListView(), 0);
		final Activity dialog = AppRun.next(threads);
		ListView numbers = dialog.findViewById(R.id.number_list);
		// Idling gives the number list its rows before the first row's check box is clicked.
		Ui.idle();
		numbers.getChildAt(0).findViewById(R.id.check_box).performClick();
		// Ticking "import SMS" raises a dialog, and its positive button accepts the choice.
		dialog.findViewById(R.id.import_sms_checkbox).performClick();
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		dialog.findViewById(R.id.btn_next).performClick();
		Ui.pick(dialog.getString(R.string.block_sms_only));
		// cancelled and opened again, the type checked is the one Finish applies
		Ui.press(AlertDialog.BUTTON_NEUTRAL);
		dialog.findViewById(R.id.btn_next).performClick();
		// Position 2 of the type list is the SMS-only choice that was picked before the cancel.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		// The move runs off the main thread, so the wait lasts until both the dialog has finished
		// and the system SMS provider is empty.
		Ui.await(() -> dialog.isFinishing() && Ui.count(Uri.parse("content://sms")) == 0);

		assertEquals(0, Ui.count(Uri.parse("content://sms")));
		Cursor moved = SpcDBHelper.fetchSpcSmsLogCursorByLabel(FilterManager.INSTANSE.getSpamLabelID());
		assertTrue(moved.moveToFirst());
		assertEquals("cheap loans", SpcDBHelper.buildSpcLogItem(moved).getContent());
		// No log line may contain the SMS text.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("cheap loans")));
		// SMS-only blocking leaves the contact at status 0 and its filter without call rejection.
		assertEquals(0, SpcContactManager.INSTANSE.getContactByNumber(SPAM).getStatus());
		assertFalse(FilterManager.INSTANSE.getFilterByPhoneNumber(SPAM).isRejectCall());
		// The activity is resumed by hand so it lists the entry that was just added.
		new Instrumentation().callActivityOnResume(blacklist);
		assertEquals(SPAM, Ui.row(blacklist.getListView(), 0, R.id.name));
		assertEquals(blacklist.getString(R.string.block_sms_only), Ui.row(blacklist.getListView(), 0, R.id.discription));
	}

	/** Edit sets the block type; OK without a tap keeps the type shown preselected. */
	@Test
	public void changeBlockType() throws Exception {
		// Ui.contact adds SPAM with an empty name and status 0.
		Ui.contact(SPAM, "", 0);
		ListActivity blacklist = (ListActivity) tabs().getCurrentActivity();
		Ui.tap(blacklist.getListView(), 0);
		Ui.pick(blacklist.getString(R.string.edit));
		Ui.pick(blacklist.getString(R.string.block_sms_only));
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		Filter filter = FilterManager.INSTANSE.getFilterByPhoneNumber(SPAM);
		assertFalse(filter.isRejectCall());
		assertTrue(filter.isMoveSMS());
		assertEquals(blacklist.getString(R.string.block_sms_only), Ui.row(blacklist.getListView(), 0, R.id.discription));

		Ui.tap(blacklist.getListView(), 0);
		Ui.pick(blacklist.getString(R.string.edit));
		// OK is pressed without picking a type, so the preselected SMS-only type has to remain.
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		filter = FilterManager.INSTANSE.getFilterByPhoneNumber(SPAM);
		assertFalse(filter.isRejectCall());
		assertTrue(filter.isMoveSMS());
	}

	/** A tap on the second row opens the menu for that row's number. */
	@Test
	public void tapOpensMenuOfTappedRow() throws Exception {
		Ui.contact(SPAM, "", 0);
		Ui.contact("13800000002", "", 0);
		ListActivity blacklist = (ListActivity) tabs().getCurrentActivity();
		String second = Ui.row(blacklist.getListView(), 1, R.id.name);
		Ui.tap(blacklist.getListView(), 1);
		Ui.pick(blacklist.getString(R.string.delete));
		// The screen that opens has to receive the number of row 1, which shows the menu acts on
		// the tapped row and not on the first one.
		assertEquals(second, AppRun.next(blacklist).getIntent().getStringExtra("number"));
	}

	/** Unknown source is enabled at once; disabling drops it with its logs. */
	@Test
	public void blockFilters() throws Exception {
		TabActivity tabs = tabs();
		tabs.getTabHost().setCurrentTabByTag("filters");
		ListActivity filters = (ListActivity) tabs.getCurrentActivity();
		Ui.tap(filters.getListView(), 0);
		Ui.pick(filters.getString(R.string.enable_filter));
		Filter unknown = FilterManager.INSTANSE.getUnkownSource();
		// Enabling the unknown-source filter files its messages under the spam label.
		assertEquals(FilterManager.INSTANSE.getSpamLabelID(), unknown.getLableId());
		assertEquals(filters.getString(R.string.block_call_and_sms), Ui.row(filters.getListView(), 0, R.id.discription));

		// This log carries the filter's label, so disabling the filter has to delete it.
		SpcSMSLog log = new SpcSMSLog("5550100", 1000L, "hi", unknown.getLableId(), true, -1, 0);
		log.setResourceType(0);
		SpcDBHelper.addSpcLog(log);
		Ui.tap(filters.getListView(), 0);
		Ui.pick(filters.getString(R.string.disable_filter));
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertNull(FilterManager.INSTANSE.getUnkownSource());
		assertEquals(0, SpcDBHelper.fetchSpcSmsLogCursorByLabel(unknown.getLableId()).getCount());
		assertEquals(filters.getString(R.string.disable), Ui.row(filters.getListView(), 0, R.id.discription));
	}

	/** Keywords are saved lower-cased; blank rows, of spaces too, are no conditions. */
	@Test
	public void editConditions() throws Exception {
		TabActivity tabs = tabs();
		tabs.getTabHost().setCurrentTabByTag("filters");
		ListActivity filters = (ListActivity) tabs.getCurrentActivity();
		Ui.tap(filters.getListView(), 2);
		Ui.pick(filters.getString(R.string.enable_filter));
		Activity edit = AppRun.next(filters);

		// Only the first data field is filled. The other rows stay blank, so spaces alone leave no
		// condition and nothing may be saved.
		edit.findViewById(R.id.separator).performClick();
		edit.findViewById(R.id.separator).performClick();
		EditText first = edit.findViewById(R.id.data);
		first.setText("  ");
		edit.findViewById(R.id.confirm_button).performClick();
		assertEquals(edit.getString(R.string.can_not_create_fitler), ShadowToast.getTextOfLatestToast());
		assertNull(FilterManager.INSTANSE.getSMSKeywords());

		first.setText("Lottery");
		edit.findViewById(R.id.confirm_button).performClick();
		assertEquals(edit.getString(R.string.filter_created), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		Filter keywords = FilterManager.INSTANSE.getSMSKeywords();
		// "Lottery" is stored lower-cased, and the single-element set shows that the blank rows
		// were dropped.
		assertEquals(Collections.singleton("lottery"), keywords.getRegexSet());
		assertTrue(keywords.isMoveSMS());
	}
}
