/*
 * Robolectric test of the FilterList screen, together with helpers that FilterCreaterTest imports
 * statically. The test stores a number rule, a named contact, an unknown-source rule and an unread
 * SMS log, then opens the list from the tools grid. It finds rows by a cursor column through
 * position, and drives row taps and context-menu items through tap, item and menu; press clicks a
 * button on the latest dialog. Each helper drains the main looper, so dialogs, started activities
 * and list refreshes are in place before the next assertion.
 */
package com.galmera.spc.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;
import com.galmera.spc.ui.dialog.ConfirmDeleteDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The filter list and its actions, reached from Toolbox › Filters. */
@RunWith(RobolectricTestRunner.class)
public class FilterListTest
{
	@Test
	public void listsRulesAndActsOnThem() throws Exception
	{
		AppRun.host();
		Activity menu = AppRun.launch();
		String number = "13811110001";
		FilterManager.INSTANSE.addBlackList(number, true, true);
		SpcContactManager.INSTANSE.addNumber("Ann", number, 0, 0);
		// Unknown-source rule in label 2, which the list shows under the unknown_source name.
		FilterManager.INSTANSE.setUnkownSource(FilterManager.INSTANSE.generateBlockUnknownSourceFilter(2, true, true, false));
		// An unread SMS in label 2 makes the row's is_new marker visible.
		addSmsLog(number, 2, SpcLog.LOG_TYPE_SMS_NOT_READ, "hi");

		tap((AdapterView<?>) menu.findViewById(R.id.tools), 3);
		Activity list = AppRun.next(menu);
		assertTrue(list instanceof FilterList);
		ListView lv = ((FilterList) list).getListView();
		int row = position(lv, "resource_id", number);
		// The unknown-source rule has no resource_id, and position reads a null as "", so
		// searching for "" finds it.
		int unknown = position(lv, "resource_id", "");
		View r = lv.getChildAt(row);
		assertEquals("Ann", text(r, R.id.name));
		assertEquals(number, text(r, R.id.number));
		assertEquals("spam", text(r, R.id.label));
		assertEquals(View.VISIBLE, r.findViewById(R.id.is_new).getVisibility());
		assertEquals(list.getString(R.string.unknown_source), text(lv.getChildAt(unknown), R.id.name));

		// a tap on a number rule opens its log; on the unknown-source rule nothing
		tap(lv, row);
		Intent log = shadowOf(list).getNextStartedActivity();
		assertEquals(LogsTab.class.getName(), log.getComponent().getClassName());
		assertEquals("number", log.getStringExtra("condition"));
		assertEquals(number, log.getStringExtra("id"));
		assertEquals("filter", log.getStringExtra("action"));
		tap(lv, unknown);
		// Tapping the unknown-source row starts nothing, so the next started activity is null.
		assertNull(shadowOf(list).getNextStartedActivity());

		menu(list, lv, row, R.string.call_him_her);
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
		menu(list, lv, row, R.string.send_message);
		Intent sms = shadowOf(list).getNextStartedActivity();
		assertEquals("com.android.mms.ui.ComposeMessageActivity", sms.getComponent().getClassName());
		assertEquals(number, sms.getStringExtra("address"));

		// Clear log removes the number's logs but keeps its filter.
		menu(list, lv, row, R.string.clear_log);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, SpcDBHelper.fetchSpcLogByPhonenumber(number).size());
		assertTrue(FilterManager.INSTANSE.isNumberBasedFilterExist(number));

		// the unknown-source rule has only Delete, which goes after a confirm
		int before = lv.getCount();
		menu(list, lv, unknown, R.string.delete);
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(FilterManager.INSTANSE.getUnkownSource());
		assertEquals(before - 1, lv.getCount());

		// Delete on a number rule goes to ConfirmDeleteDialog
		menu(list, lv, position(lv, "resource_id", number), R.string.delete);
		Intent delete = shadowOf(list).getNextStartedActivity();
		assertEquals(ConfirmDeleteDialog.class.getName(), delete.getComponent().getClassName());
		assertEquals(number, delete.getStringExtra("number"));
		assertEquals("Ann", delete.getStringExtra("name"));
		assertFalse(delete.getBooleanExtra("hasSmsLog", true));

		list.findViewById(R.id.left_bar).performClick();
		assertEquals(FilterCreater.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Stores an SMS log with resource type 1 for the number, under the given label and type,
	 * stamped with the current time.
	 */
	public static void addSmsLog(String number, long label, int type, String text)
	{
		SpcLog log = new SpcLog();
		log.setLogType(SpcLog.LOG_TYPE_SMS);
		log.setResourceType(1);
		log.setPhoneNumber(number);
		log.setLabelID(label);
		log.setType(type);
		log.setContent(text);
		log.setDateTime(System.currentTimeMillis());
		SpcDBHelper.addSpcLog(log);
	}

	/** The row whose column holds the value (null read as ""). */
	public static int position(ListView lv, String column, String value)
	{
		// Walks the cursor from row 0 until moveToPosition fails past the end; the first match
		// wins, the cursor stays on it, and no match fails the test.
		Cursor c = ((CursorAdapter) lv.getAdapter()).getCursor();
		for (int i = 0; c.moveToPosition(i); i++)
		{
			String v = c.getString(c.getColumnIndexOrThrow(column));
			if (value.equals(v == null ? "" : v))
			{
				idle();
				return i;
			}
		}
		throw new AssertionError("no row " + value);
	}

	public static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A tap as the list makes it: the adapter's id for the row (which moves a cursor there). */
	public static void tap(AdapterView<?> list, int pos)
	{
		idle();
		// Passes the adapter's id for the row, as a real click would.
		list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
		idle();
	}

	/** A long press on a row: the context-menu item with this title, or null. */
	public static MenuItem item(Activity activity, ListView list, int pos, int title)
	{
		idle();
		// Builds the menu a long press would show by calling onCreateContextMenu with the row's
		// menu info, then matches items by their displayed title.
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos)));
		for (int i = 0; i < menu.size(); i++)
		{
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(title)))
			{
				return menu.getItem(i);
			}
		}
		return null;
	}

	public static void menu(Activity activity, ListView list, int pos, int title)
	{
		MenuItem item = item(activity, list, pos, title);
		// invoke runs the activity's handler for the item and reports whether it was handled; a
		// missing or unhandled item fails the test.
		assertTrue(item != null && ((MenuItemImpl) item).invoke());
		idle();
	}

	public static void press(int button)
	{
		// Uses the most recently shown dialog, whichever screen raised it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		idle();
	}

	public static void idle()
	{
		// Runs every task posted to the main looper so far.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
