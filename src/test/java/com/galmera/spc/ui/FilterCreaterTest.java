/*
 * Robolectric tests of the FilterCreater wizard: pick a template, tick options, supply numbers and
 * a label, press Finish, then read each result back from the database. openWizard reaches the
 * wizard through the tools grid's Filters item and builds it as an ActivityController. This lets a
 * test pause and resume the wizard after a child screen (SelectLabel, ImportNumber, NumbersDialog)
 * finishes, before reading what that screen set. template, option and finish click and then drain
 * the main looper; tap, press, idle and position come from FilterListTest.
 */
package com.galmera.spc.ui;

import static com.galmera.spc.ui.FilterListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.ContactsContract;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.Label;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;
import com.galmera.spc.util.FilterTemplateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The filter wizard, selecting or adding a label, and the read-back of numbers and label. */
@RunWith(RobolectricTestRunner.class)
public class FilterCreaterTest
{
	@Test
	public void movesSomeoneToANewLabel() throws Exception
	{
		AppRun.host();
		ActivityController<FilterCreater> wizard = openWizard();
		FilterCreater creater = wizard.get();
		// Next stays disabled until a template is chosen, and choosing template 2 makes its
		// description the window title.
		assertFalse(creater.findViewById(R.id.btn_next).isEnabled());
		template(creater, 2);
		assertEquals(FilterTemplateManager.getTemplateDescription(2), creater.getTitle().toString());

		// Finish needs an option, then a number, then a label
		finish(creater);
		// Finish with no option ticked toasts alert_choose_options; with options 1 and 2 ticked
		// but no number, it toasts alert_input_number.
		assertEquals(creater.getString(R.string.alert_choose_options), ShadowToast.getTextOfLatestToast());
		option(creater, 1);
		option(creater, 2);
		finish(creater);
		assertEquals(creater.getString(R.string.alert_input_number), ShadowToast.getTextOfLatestToast());

		// add "Work" in SelectLabel (OK is the neutral button there)
		creater.findViewById(R.id.edit_label).performClick();
		Activity select = AppRun.next(creater);
		select.findViewById(R.id.add_label).performClick();
		// The add-label dialog's text field is found by searching the latest dialog's decor view.
		LabelListTest.editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Work");
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(select.isFinishing());
		// Pausing and resuming the wizard makes it show the label that SelectLabel handed back.
		wizard.pause().resume();
		assertEquals("Work", text(creater, R.id.label));

		pickTypedNumber(wizard, "13877770009", "Eve");
		assertEquals("13877770009", text(creater, R.id.number));
		// Options 1 and 2 are stored as SMS move plus clear system log, in a new Work label of
		// type 1. The number gets contact status 2 and the name typed in ImportNumber.
		finish(creater);

		assertTrue(creater.isFinishing());
		Filter f = SpcDBHelper.fetchFilterByPhoneNumber("13877770009");
		Label work = SpcDBHelper.fetchLabelById(f.getLableId());
		assertEquals("Work", work.getLabel());
		assertEquals(1L, work.getType());
		assertEquals(Filter.ACTION_TYPE_SMS_MOVE | Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG, f.getActionType());
		assertEquals(2, SpcContactManager.INSTANSE.getContactByNumber("13877770009").getStatus());
		assertEquals("Eve", SpcContactManager.INSTANSE.getNameByNumber("13877770009"));
	}

	@Test
	public void blockSomeoneAskingBeforeOverwriting() throws Exception
	{
		AppRun.host();
		// a receives a blacklist filter before Finish, so Finish must ask whether to overwrite it.
		String a = "13888880010", b = "13888880011";
		ActivityController<FilterCreater> wizard = openWizard();
		FilterManager.INSTANSE.addBlackList(a, false, true);
		addPhoneContact(wizard.get().getContentResolver(), "Fay", a, b);

		// a contact with two numbers, one already filtered: declining keeps that one, adds the other
		template(wizard.get(), 0);
		assertEquals(wizard.get().getString(R.string.spam), text(wizard.get(), R.id.label));
		pickContactNumbers(wizard, "Fay");
		// The field shows one number and the count in brackets; replacing b with a accepts either
		// number shown first, so "13888880011  (2)" also becomes a + "  (2)".
		assertEquals(a + "  (2)", text(wizard.get(), R.id.number).replace(b, a));
		option(wizard.get(), 0);
		finish(wizard.get());
		// The neutral button declines the overwrite: a keeps its blacklist rule, b gets call
		// reject plus call move, and b's contact status is 0.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(wizard.get().isFinishing());
		assertEquals(FilterManager.INSTANSE.generateBlackListFilter(a, false, true).getActionType(), SpcDBHelper.fetchFilterByPhoneNumber(a).getActionType());
		assertEquals(Filter.ACTION_TYPE_CALL_REJECT | Filter.ACTION_TYPE_CALL_MOVE, SpcDBHelper.fetchFilterByPhoneNumber(b).getActionType());
		assertEquals(0, SpcContactManager.INSTANSE.getContactByNumber(b).getStatus());

		// accepting the overwrite replaces the rule and drops its old log
		addSmsLog(a, 2, SpcLog.LOG_TYPE_INCOMING, "old");
		wizard = openWizard();
		template(wizard.get(), 0);
		pickTypedNumber(wizard, a, "");
		option(wizard.get(), 0);
		finish(wizard.get());
		// The positive button accepts: a now has call reject plus call move in label 2 and no logs
		// at all.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Filter.ACTION_TYPE_CALL_REJECT | Filter.ACTION_TYPE_CALL_MOVE, SpcDBHelper.fetchFilterByPhoneNumber(a).getActionType());
		assertEquals(2L, SpcDBHelper.fetchFilterByPhoneNumber(a).getLableId());
		assertEquals(0, SpcDBHelper.fetchSpcLogByPhonenumber(a).size());
	}

	@Test
	public void unknownSourceTemplates() throws Exception
	{
		AppRun.host();
		ActivityController<FilterCreater> wizard = openWizard();
		// Clears any unknown-source rule, so template 1 creates one rather than replacing one.
		FilterManager.INSTANSE.setUnkownSource(null);

		// 1: block unknown source, fixed to the spam label
		template(wizard.get(), 1);
		// Template 1 fills the number field with the unknown_source text instead of a number.
		assertEquals(wizard.get().getString(R.string.unknown_source), text(wizard.get(), R.id.number));
		option(wizard.get(), 0);
		finish(wizard.get());
		assertEquals(wizard.get().getString(R.string.filter_created), ShadowToast.getTextOfLatestToast());
		Filter blocked = FilterManager.INSTANSE.getUnkownSource();
		assertEquals(2L, blocked.getLableId());
		assertEquals(Filter.RESOURCE_TYPE_UNKOWN_SOURCE, blocked.getResourceType());
		assertTrue(blocked.isRejectCall());
		// Adds a log under the unknown-source resource in label 2, which template 3's replacement
		// must delete.
		SpcLog log = new SpcLog();
		log.setResourceType(Filter.RESOURCE_TYPE_UNKOWN_SOURCE);
		log.setLabelID(2);
		long logId = SpcDBHelper.addSpcLog(log);

		// 3: move unknown source to a label picked in SelectLabel; it replaces the rule after a confirm
		wizard = openWizard();
		template(wizard.get(), 3);
		option(wizard.get(), 1);
		finish(wizard.get());
		// Without a label, Finish toasts alert_input_label, so SelectLabel is opened and the label
		// whose _id is 1 is picked.
		assertEquals(wizard.get().getString(R.string.alert_input_label), ShadowToast.getTextOfLatestToast());
		wizard.get().findViewById(R.id.edit_label).performClick();
		ListView labels = ((SelectLabel) AppRun.next(wizard.get())).getListView();
		tap(labels, position(labels, "_id", "1"));
		wizard.pause().resume();
		finish(wizard.get());
		// The positive button confirms replacing the existing unknown-source rule; the new rule
		// moves SMS into label 1, and the old log is gone.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(wizard.get().isFinishing());
		Filter moved = FilterManager.INSTANSE.getUnkownSource();
		assertEquals(1L, moved.getLableId());
		assertEquals(Filter.ACTION_TYPE_SMS_MOVE, moved.getActionType());
		assertEquals(null, SpcDBHelper.fetchSpcLogById(logId));
	}

	/** Toolbox › Filters › left bar. */
	private static ActivityController<FilterCreater> openWizard() throws Exception
	{
		// Tools item 3 opens FilterList, whose left bar starts FilterCreater; that intent builds
		// the controller, and setup runs the wizard through create to resume.
		Activity menu = AppRun.launch();
		tap((AdapterView<?>) menu.findViewById(R.id.tools), 3);
		Activity list = AppRun.next(menu);
		list.findViewById(R.id.left_bar).performClick();
		return Robolectric.buildActivity(FilterCreater.class, shadowOf(list).getNextStartedActivity()).setup();
	}

	private static void template(FilterCreater creater, int index)
	{
		// After the template is tapped and confirmed with Next, the looper is drained so the
		// options page is in place before any option is tapped.
		tap((ListView) creater.findViewById(R.id.filter_template_list), index);
		creater.findViewById(R.id.btn_next).performClick();
		idle();
	}

	private static void option(FilterCreater creater, int index)
	{
		tap((ListView) creater.findViewById(R.id.operation_check_list), index);
	}

	private static void finish(FilterCreater creater)
	{
		// Finish is the same btn_next button that confirms the template.
		creater.findViewById(R.id.btn_next).performClick();
		idle();
	}

	/** Number field › ImportNumber: type it, confirm › NumbersDialog: tick it, Next. */
	private static void pickTypedNumber(ActivityController<FilterCreater> wizard, String number, String name) throws Exception
	{
		wizard.get().findViewById(R.id.edit_number).performClick();
		Activity input = AppRun.next(wizard.get());
		((TextView) input.findViewById(R.id.number)).setText(number);
		((TextView) input.findViewById(R.id.name)).setText(name);
		input.findViewById(R.id.left_bar).performClick();
		// The wizard is resumed only after NumbersDialog has closed, so the number field shows the
		// pick that the callers assert on.
		tickAllAndNext(AppRun.next(input));
		wizard.pause().resume();
	}

	/** Number field › ImportNumber › one contact › NumbersDialog: tick all, Next. */
	private static void pickContactNumbers(ActivityController<FilterCreater> wizard, String name) throws Exception
	{
		wizard.get().findViewById(R.id.edit_number).performClick();
		Activity input = AppRun.next(wizard.get());
		// Import row 1 opens a contact list, and tapping its row 0 leads to NumbersDialog, which
		// is started from the contact list's own activity.
		tap((ListView) input.findViewById(R.id.import_list), 1);
		ListView contacts = ((ListActivity) AppRun.next(input)).getListView();
		tap(contacts, 0);
		tickAllAndNext(AppRun.next((Activity) contacts.getContext()));
		wizard.pause().resume();
	}

	private static void tickAllAndNext(Activity numbers)
	{
		ListView list = (ListView) numbers.findViewById(R.id.number_list);
		// The looper is drained first so the number rows exist as children; only rows with a child
		// view get ticked.
		idle();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			list.getChildAt(i).findViewById(R.id.check_box).performClick();
		}
		numbers.findViewById(R.id.btn_next).performClick();
		// Asserts that the dialog accepted the pick and closed.
		assertTrue(numbers.isFinishing());
	}

	private static void addPhoneContact(ContentResolver cr, String name, String... numbers)
	{
		// Inserts a raw contact, then a name row and one phone row per number into the Data table,
		// all linked by the raw contact's id. v is reused, so each phone insert overwrites
		// mimetype and data1 while raw_contact_id stays.
		ContentValues v = new ContentValues();
		v.putNull("account_type");
		long id = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, v));
		v.clear();
		v.put("raw_contact_id", id);
		v.put("mimetype", "vnd.android.cursor.item/name");
		v.put("data1", name);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		for (String n : numbers)
		{
			v.put("mimetype", "vnd.android.cursor.item/phone_v2");
			v.put("data1", n);
			cr.insert(ContactsContract.Data.CONTENT_URI, v);
		}
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
