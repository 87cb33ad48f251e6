/*
 * Robolectric tests of the private conversation screen, which is item 0 of the menu activity that
 * start() opens before each test. Each test seeds the database through SpcDBHelper,
 * SpcContactManager or FilterManager. It then drives the list with taps, long presses and
 * context-menu picks, and checks both the rows shown and what was stored. openAndSend relies on
 * send, and send reads back ANN's newest SMS log through lastLog, so both helpers assume ANN
 * already has at least one SMS log row.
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
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.bg.SmsStatusReceiverService;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcCallLog;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;
import com.galmera.spc.db.SpcSMSLog;
import com.galmera.spc.ui.dialog.ConfirmDeleteDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The private conversation list and a contact's private message log. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
	/**
	 * Number used by the tests that seed data directly; addPrivateContact instead types a
	 * formatted form of it and expects the +86-prefixed digits back.
	 */
	private static final String ANN = "13900001234";
	/**
	 * Set fresh by start() before every test, and every test opens its first screen from it.
	 */
	private Activity _menu;

	@Before
	public void start() throws Exception {
		_menu = Ui.launch();
	}

	/**
	 * The cursor is ascending, so in these tests its last row is the log added most recently.
	 * moveToLast's result is not checked, so the helper needs at least one SMS log for ANN.
	 */
	private static SpcLog lastLog() {
		Cursor c = SpcDBHelper.fetchSpcSmsLogCursorByPhonenumberAsc(ANN);
		c.moveToLast();
		SpcLog log = SpcDBHelper.buildSpcLogItem(c);
		// Closed before returning because the SpcLog built from it is all the caller keeps.
		c.close();
		return log;
	}

	/** Add bar, a typed number and name, Next: a private contact, listed. */
	@Test
	public void addPrivateContact() throws Exception {
		// Menu item 0 is the conversation list, and its left bar leads to the screen where a
		// number and name are typed.
		ListActivity list = (ListActivity) Ui.menu(_menu, 0);
		list.findViewById(R.id.left_bar).performClick();
		Activity importNumber = AppRun.next(list);
		((EditText) importNumber.findViewById(R.id.number)).setText("+86 139-0000 1234");
		((EditText) importNumber.findViewById(R.id.name)).setText("Ann");
		// Next on that screen leads to a dialog listing the parsed number: "+86 139-0000 1234"
		// shows as "+8613900001234", without spaces or dashes.
		importNumber.findViewById(R.id.left_bar).performClick();
		Activity dialog = AppRun.next(importNumber);
		ListView numbers = dialog.findViewById(R.id.number_list);
		assertEquals("+8613900001234", Ui.row(numbers, 0, R.id.number));
		// The row must be ticked before Next, and the test then waits for the dialog to finish
		// rather than assuming the click finished it at once.
		numbers.getChildAt(0).findViewById(R.id.check_box).performClick();
		dialog.findViewById(R.id.btn_next).performClick();
		Ui.await(() -> dialog.isFinishing());

		// The dialog's result code is handed back to the import screen by hand, after which the
		// screen toasts add_successful and finishes.
		shadowOf(importNumber).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), null);
		assertEquals(importNumber.getString(R.string.add_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(importNumber.isFinishing());
		// Adding a private contact stores status 1 and a filter in the conversation label that
		// moves SMS but does not reject calls.
		assertEquals(1, SpcContactManager.INSTANSE.getContactByNumber("+8613900001234").getStatus());
		Filter filter = FilterManager.INSTANSE.getFilterByPhoneNumber("+8613900001234");
		assertEquals(FilterManager.INSTANSE.getConversationLabelID(), filter.getLableId());
		assertFalse(filter.isRejectCall());
		assertTrue(filter.isMoveSMS());
		// onResume is called by hand so the list refreshes and shows the new "Ann" row.
		new Instrumentation().callActivityOnResume(list);
		assertEquals("Ann", Ui.row(list.getListView(), 0, R.id.name));
	}

	/** The list marks the new SMS; a tap opens the chat; a sent SMS is logged sending, then sent or failed. */
	@Test
	public void openAndSend() throws Exception {
		Ui.contact(ANN, "Ann", 1);
		// One SMS log at time 1000 and one call log at 2000; the call log is the single row the
		// call-log screen counts at the end.
		SpcDBHelper.addSpcLog(new SpcSMSLog(ANN, 1000L, "hello", 1, true, -1, 0));
		// Marks ANN as having a new SMS, which the row shows through new_message and which opening
		// the chat clears.
		SpcDBHelper.contactHasNewSms(ANN);
		SpcDBHelper.addSpcLog(new SpcCallLog(ANN, 2000L, 1, false, true));
		ListActivity conversation = (ListActivity) Ui.menu(_menu, 0);
		ListView rows = conversation.getListView();
		assertEquals("Ann", Ui.row(rows, 0, R.id.name));
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.new_message).getVisibility());

		// Tapping the row opens the chat, which lists "hello" first and resets the new-SMS flag.
		Ui.tap(rows, 0);
		ListActivity chat = (ListActivity) AppRun.next(conversation);
		assertEquals("hello", Ui.row(chat.getListView(), 0, R.id.message));
		assertFalse(SpcDBHelper.isContactHasNewSMSLog(ANN));
		// The chat now holds "hello", "hi" and "again", so the failed send is row 2, and its date
		// field shows message_send_failed instead of a time.
		send(chat, "hi", Activity.RESULT_OK);
		assertEquals(SpcLog.LOG_TYPE_SMS_SEND_SUCCESS, lastLog().getType());
		send(chat, "again", SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(SpcLog.LOG_TYPE_SMS_SEND_NOT_SUCCESS, lastLog().getType());
		assertEquals(chat.getString(R.string.message_send_failed), Ui.row(chat.getListView(), 2, R.id.date));

		// the menu button opens the popup again after a picked item (Call) closed it
		View menuButton = ((ViewGroup) chat.findViewById(R.id.menu_btn)).getChildAt(0);
		// Picking grid item 0 closes the popup, and the second click must show the same window
		// again.
		menuButton.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		shadowOf((GridView) popup.getContentView()).performItemClick(0);
		assertFalse(popup.isShowing());
		menuButton.performClick();
		assertTrue(popup.isShowing());
		popup.dismiss();

		// The call-log button opens a list holding only the one call log added above.
		chat.findViewById(R.id.call_log_btn).performClick();
		assertEquals(1, ((ListActivity) AppRun.next(chat)).getListView().getCount());
	}

	/** Types body and sends it; the radio answers result through the sent broadcast. */
	private static void send(Activity chat, String body, int result) throws Exception {
		((EditText) chat.findViewById(R.id.embedded_text_editor)).setText(body);
		// The click stores the log as sending before any result exists, and passes the text to
		// SmsManager, whose last call the shadow records.
		chat.findViewById(R.id.send_button).performClick();
		SpcLog log = lastLog();
		assertEquals(body, log.getContent());
		assertEquals(SpcLog.LOG_TYPE_SMS_SENDING, log.getType());
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(ANN, sms.getDestinationAddress());

		// Firing the sent PendingIntent with the given result code plays the radio's answer; the
		// code that receives it starts SmsStatusReceiverService.
		sms.getSentIntent().send(chat, result, null);
		Ui.idle();
		// Started services are drained until the status service turns up, because others may have
		// been started first; if the queue runs out, started is null and the loop throws.
		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!SmsStatusReceiverService.class.getName().equals(started.getComponent().getClassName()));
		// The status service is built from the intent found above and given one start command.
		Robolectric.buildService(SmsStatusReceiverService.class, started).create().startCommand(0, 1);
		// The test waits until the stored log leaves the sending state, becoming sent or failed
		// depending on the result code.
		Ui.await(() -> SpcDBHelper.fetchSpcLogById(log.getId()).getType() != SpcLog.LOG_TYPE_SMS_SENDING);
	}

	/** The context menu blocks calls from a private contact, then unblocks them. */
	@Test
	public void toggleCallBlocking() throws Exception {
		Ui.contact(ANN, "Ann", 1);
		ListActivity conversation = (ListActivity) Ui.menu(_menu, 0);
		// The long press opens the row's context menu; Block call sets isRejectCall and shows the
		// row's block icon.
		Ui.longPress(conversation.getListView(), 0);
		Ui.pick(conversation.getString(R.string.block_call));
		assertTrue(FilterManager.INSTANSE.getFilterByPhoneNumber(ANN).isRejectCall());
		assertEquals(View.VISIBLE, conversation.getListView().getChildAt(0).findViewById(R.id.block_call_icon).getVisibility());

		// The same menu now offers Unblock call, and unblocking keeps the SMS move rule.
		Ui.longPress(conversation.getListView(), 0);
		Ui.pick(conversation.getString(R.string.unblock_call));
		assertFalse(FilterManager.INSTANSE.getFilterByPhoneNumber(ANN).isRejectCall());
		assertTrue(FilterManager.INSTANSE.getFilterByPhoneNumber(ANN).isMoveSMS());
	}

	/** A private contact whose number has no filter is blocked with a new one. */
	@Test
	public void blockCallsOfContactWithoutFilter() throws Exception {
		// The contact is added only through SpcContactManager, so picking Block call must leave a
		// rejecting filter for ANN.
		SpcContactManager.INSTANSE.addNumber("Ann", ANN, 1, 0);
		ListActivity conversation = (ListActivity) Ui.menu(_menu, 0);
		Ui.longPress(conversation.getListView(), 0);
		Ui.pick(conversation.getString(R.string.block_call));
		assertTrue(FilterManager.INSTANSE.getFilterByPhoneNumber(ANN).isRejectCall());
	}

	/** Edit renames the contact. */
	@Test
	public void rename() throws Exception {
		Ui.contact(ANN, "Ann", 1);
		ListActivity conversation = (ListActivity) Ui.menu(_menu, 0);
		Ui.longPress(conversation.getListView(), 0);
		Ui.pick(conversation.getString(R.string.edit));
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Bob");
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Bob", SpcContactManager.INSTANSE.getNameByNumber(ANN));
		assertEquals("Bob", Ui.row(conversation.getListView(), 0, R.id.name));
	}

	/** Clear log empties the contact's log; Call, Send message and Delete hand the number on. */
	@Test
	public void rowActions() throws Exception {
		Ui.contact(ANN, "Ann", 1);
		SpcDBHelper.addSpcLog(new SpcSMSLog(ANN, 1000L, "hello", 1, true, -1, 0));
		ListActivity conversation = (ListActivity) Ui.menu(_menu, 0);
		ListView rows = conversation.getListView();
		Ui.longPress(rows, 0);
		// Delete removes nothing here; it starts ConfirmDeleteDialog with the number and a flag
		// saying the contact has an SMS log.
		Ui.pick(conversation.getString(R.string.delete));
		Intent delete = shadowOf(conversation).getNextStartedActivity();
		assertEquals(ConfirmDeleteDialog.class.getName(), delete.getComponent().getClassName());
		assertEquals(ANN, delete.getStringExtra("number"));
		assertTrue(delete.getBooleanExtra("hasSmsLog", false));

		Ui.longPress(rows, 0);
		// Clear log asks for confirmation, and after OK the contact has no SMS log rows.
		Ui.pick(conversation.getString(R.string.clear_log));
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, SpcDBHelper.fetchSpcSmsLogCursorByPhonenumber(ANN).getCount());

		Ui.longPress(rows, 0);
		// Call starts an activity with a tel: URI for the number; Send message opens the
		// com.android.mms compose screen with the number as its address.
		Ui.pick(conversation.getString(R.string.call_him_her));
		assertEquals("tel:" + ANN, shadowOf(conversation).getNextStartedActivity().getDataString());
		Ui.longPress(rows, 0);
		Ui.pick(conversation.getString(R.string.send_message));
		Intent compose = shadowOf(conversation).getNextStartedActivity();
		assertEquals("com.android.mms", compose.getComponent().getPackageName());
		assertEquals(ANN, compose.getStringExtra("address"));
	}
}
