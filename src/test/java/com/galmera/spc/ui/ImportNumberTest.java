/*
 * Drives the import screen, reached from the private-conversation screen's left bar, and checks
 * each of its list rows as a source of private contacts: phone contacts in a batch, the several
 * numbers of one contact, and the call log. start leaves the import screen in _importNumber. row
 * opens one source and returns the activity it starts, so each test seeds a content provider first
 * and calls row after. Results are read back through the SpcContactManager, FilterManager and
 * ContactHelper singletons.
 */
package com.galmera.spc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.util.ContactHelper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The import screen's sources for private contacts. */
@RunWith(RobolectricTestRunner.class)
public class ImportNumberTest {
	/**
	 * Application context used to seed providers and read strings; set in start after launch.
	 */
	private Context _app;
	private Activity _importNumber;

	/** Main menu, private conversations, the add bar: the import screen. */
	@Before
	public void start() throws Exception {
		Activity conversation = Ui.menu(Ui.launch(), 0);
		_app = RuntimeEnvironment.getApplication();
		conversation.findViewById(R.id.left_bar).performClick();
		_importNumber = AppRun.next(conversation);
	}

	/**
	 * Taps a position of the import list and returns the activity that tap started; the tests use
	 * 0 for phone contacts, 1 for one contact's numbers and 2 for the call log.
	 */
	private Activity row(int position) throws Exception {
		Ui.tap((ListView) _importNumber.findViewById(R.id.import_list), position);
		return AppRun.next(_importNumber);
	}

	/** Ticked contacts all become private contacts; the fast-scroll index finds each letter. */
	@Test
	public void batchFromContacts() throws Exception {
		// Contacts are added before row opens the picker, so its list is built with all three.
		ContactHelper.getContactInstance().addContact(_app, "Ann", "13900000001");
		ContactHelper.getContactInstance().addContact(_app, "Bob", "13900000002");
		ContactHelper.getContactInstance().addContact(_app, "Cid", "13900000003");
		ListActivity contacts = (ListActivity) row(0);
		// Opening a source finishes the import screen.
		assertTrue(_importNumber.isFinishing());
		ListView list = contacts.getListView();
		// Rows come sorted by name, so the second contact sits at row 1, and section 2 of the
		// fast-scroll index resolves to that same row.
		assertEquals("Bob", Ui.row(list, 1, R.id.field_name));
		assertEquals(1, ((SectionIndexer) list.getAdapter()).getPositionForSection(2));
		// Next is disabled while nothing is ticked.
		assertFalse(contacts.findViewById(R.id.btn_next).isEnabled());
		// Ticks rows 0 and 2 and leaves row 1, which the final null check confirms was not
		// imported.
		Ui.tap(list, 0);
		Ui.tap(list, 2);
		contacts.findViewById(R.id.btn_next).performClick();

		assertEquals(_app.getString(R.string.batch_import_success), ShadowToast.getTextOfLatestToast());
		// Status 1 and a filter that moves SMS are what the batch import gives each ticked number.
		assertEquals(1, SpcContactManager.INSTANSE.getContactByNumber("13900000001").getStatus());
		assertEquals("Cid", SpcContactManager.INSTANSE.getNameByNumber("13900000003"));
		assertTrue(FilterManager.INSTANSE.getFilterByPhoneNumber("13900000003").isMoveSMS());
		assertNull(SpcContactManager.INSTANSE.getContactByNumber("13900000002"));
	}

	/** One contact's numbers are listed; the ticked one is added and deleted from the contact. */
	@Test
	public void oneContact() throws Exception {
		// Stored with dashes; the dialog lists it as digits only, as the first row check shows.
		ContactHelper.getContactInstance().addContact(_app, "Ann", "139-0000-0001");
		ContentValues phone = new ContentValues();
		// The second phone row is attached to raw contact 1, taken to be the contact just added,
		// so that contact has two numbers.
		phone.put(ContactsContract.Data.RAW_CONTACT_ID, 1);
		phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "13900000009");
		_app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
		ListActivity contacts = (ListActivity) row(1);
		Ui.tap(contacts.getListView(), 0);
		// Tapping the contact opens a dialog activity that lists its numbers.
		final Activity dialog = AppRun.next(contacts);
		ListView numbers = dialog.findViewById(R.id.number_list);
		assertEquals("13900000001", Ui.row(numbers, 0, R.id.number));
		assertEquals("13900000009", Ui.row(numbers, 1, R.id.number));
		// Ticks only the first number, turns on deleting it from the phone contact, and answers
		// the alert with its positive button before saving.
		numbers.getChildAt(0).findViewById(R.id.check_box).performClick();
		dialog.findViewById(R.id.delete_number_checkbox).performClick();
		Ui.press(android.app.AlertDialog.BUTTON_POSITIVE);
		dialog.findViewById(R.id.btn_next).performClick();
		// The checks below only hold once the dialog has finished.
		Ui.await(() -> dialog.isFinishing());

		assertEquals("Ann", SpcContactManager.INSTANSE.getNameByNumber("13900000001"));
		assertEquals(1, SpcContactManager.INSTANSE.getContactByNumber("13900000001").getStatus());
		// Only the unticked number stays on the phone contact.
		assertEquals(Arrays.asList("13900000009"),
				Arrays.asList((Object[]) ContactHelper.getContactInstance().getNumbers(_app, 1)));
	}

	/** The call log lists calls with their cached name; a tap hands the number to the dialog. */
	@Test
	public void fromCallLog() throws Exception {
		ContentValues call = new ContentValues();
		// Logged with spaces: the call list shows it as logged, while the dialog gets it with the
		// spaces removed.
		call.put(CallLog.Calls.NUMBER, "139 0000 0005");
		call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
		call.put(CallLog.Calls.CACHED_NAME, "Eve");
		_app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		ListActivity calls = (ListActivity) row(2);
		assertEquals("Eve", Ui.row(calls.getListView(), 0, R.id.field_name));
		assertEquals("139 0000 0005", Ui.row(calls.getListView(), 0, R.id.field_mobile));
		Ui.tap(calls.getListView(), 0);
		Activity dialog = AppRun.next(calls);
		assertEquals("13900000005", Ui.row((ListView) dialog.findViewById(R.id.number_list), 0, R.id.number));
		// The dialog title ends with the cached name in parentheses, and its intent carries the
		// action extra conversation.
		assertTrue(dialog.getTitle().toString().endsWith("(Eve)"));
		assertEquals("conversation", dialog.getIntent().getStringExtra("action"));
	}
}
