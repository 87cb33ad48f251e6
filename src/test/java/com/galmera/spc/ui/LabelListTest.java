/*
 * Tests the label list screen, opened as position 2 of the main menu's tool grid: each row's name
 * and log count, tapping a row to open its log, adding a label through the left-bar dialog, and
 * the long-press menu that clears a label's log or deletes it. Labels, logs and rules are seeded
 * straight through SpcDBHelper and the managers before the screen opens, and rows are found by
 * their _id column rather than by a fixed index, since default labels are listed too. position,
 * text, tap, menu, item, press and addSmsLog come statically from FilterListTest.
 */
package com.galmera.spc.ui;

import static com.galmera.spc.ui.FilterListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.Label;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The label list with counts, adding a label, clearing a label's log and deleting a label. */
@RunWith(RobolectricTestRunner.class)
public class LabelListTest
{
	@Test
	public void listsLabelsWithTheirCountsAndOpensTheirLog() throws Exception
	{
		AppRun.host();
		Activity menu = AppRun.launch();
		// The label and its two logs exist before the list opens, so its row shows a count of 2 in
		// parentheses.
		long work = label("Work");
		addSmsLog("13855550005", work, SpcLog.LOG_TYPE_INCOMING, "a");
		addSmsLog("13855550006", work, SpcLog.LOG_TYPE_INCOMING, "b");

		ListView lv = open(menu).getListView();
		View row = lv.getChildAt(position(lv, "_id", String.valueOf(work)));
		assertEquals("Work", text(row, R.id.name));
		assertEquals("(2)", text(row, R.id.count));
		// Label id 2 is the default spam label; its expected count is read from the database
		// rather than fixed.
		View spam = lv.getChildAt(position(lv, "_id", "2"));
		assertEquals("spam", text(spam, R.id.name));
		assertEquals("(" + SpcDBHelper.fetchLogCntByLabel(2) + ")", text(spam, R.id.count));

		// The list activity is taken from the ListView's context so the intent its tap starts can
		// be read.
		Activity list = (Activity) lv.getContext();
		tap(lv, position(lv, "_id", String.valueOf(work)));
		// LogsTab receives the label's id, with both condition and action set to label.
		Intent log = shadowOf(list).getNextStartedActivity();
		assertEquals(LogsTab.class.getName(), log.getComponent().getClassName());
		assertEquals("label", log.getStringExtra("condition"));
		assertEquals(String.valueOf(work), log.getStringExtra("id"));
		assertEquals("label", log.getStringExtra("action"));
	}

	@Test
	public void addsALabelButRefusesAnEmptyName() throws Exception
	{
		AppRun.host();
		LabelList list = open(AppRun.launch());
		// Default labels are already listed, so the count before adding is the baseline.
		int before = list.getListView().getCount();

		// An empty name shows the alert toast and adds no row.
		addLabel(list, "");
		assertEquals(list.getString(R.string.alert_input_label), ShadowToast.getTextOfLatestToast());
		assertEquals(before, list.getListView().getCount());

		addLabel(list, "Home");
		ListView lv = list.getListView();
		assertEquals(before + 1, lv.getCount());
		Label home = SpcDBHelper.fetchLabelByTitle("Home");
		// A label added from this screen gets type 1, the same type label gives the test labels.
		assertEquals(1L, home.getType());
		assertEquals("Home", text(lv.getChildAt(position(lv, "_id", String.valueOf(home.getId()))), R.id.name));
	}

	@Test
	public void clearsALabelLogAndDeletesALabelWithItsRules() throws Exception
	{
		AppRun.host();
		Activity menu = AppRun.launch();
		long work = label("Work");
		String a = "13866660007";
		// The label gets every kind of rule: a move filter for one number, the unknown-source
		// rule, the SMS keyword rule and the number-prefix rule, so deleting it can be checked
		// against each.
		FilterManager.INSTANSE.addNumberBasedFilter(FilterManager.INSTANSE.generateMoveSomeoneFilter(a, work, true, true, false));
		// The number is also a private contact; deleting the label must keep that contact, as the
		// last assertion checks.
		SpcContactManager.INSTANSE.addNumber("Al", a, 2, 0);
		FilterManager.INSTANSE.setUnkownSource(FilterManager.INSTANSE.generateMoveUnkownSourceFilter(work, true, true, false));
		FilterManager.INSTANSE.setSMSKeywords(FilterManager.INSTANSE.generateSMSkeywords(work, true, false, Collections.singleton("win")));
		FilterManager.INSTANSE.setNumberContains(FilterManager.INSTANSE.generateNumberStartWith(work, true, true, false, Collections.singleton("1386")));
		addSmsLog(a, work, SpcLog.LOG_TYPE_INCOMING, "a");
		// One log under default label 2, so clearing it can be told apart from the user label's
		// log.
		addSmsLog("13866660008", 2, SpcLog.LOG_TYPE_INCOMING, "s");
		LabelList list = open(menu);
		ListView lv = list.getListView();

		// a default label can have its log cleared but not be deleted
		int spam = position(lv, "_id", "2");
		// item returns null for the spam row's Delete entry: a default label offers no delete.
		assertNull(item(list, lv, spam, R.string.delete));
		menu(list, lv, spam, R.string.clear_log);
		press(DialogInterface.BUTTON_POSITIVE);
		// Clearing removes only label 2's logs, and its row's count refreshes to (0).
		assertEquals(0, SpcDBHelper.fetchLogCntByLabel(2));
		assertEquals(1, SpcDBHelper.fetchLogCntByLabel(work));
		assertEquals("(0)", text(lv.getChildAt(position(lv, "_id", "2")), R.id.count));

		int before = lv.getCount();
		// Deleting the user label removes its row, its logs, its per-number filter and each global
		// rule that pointed at it, while the private contact stays.
		menu(list, lv, position(lv, "_id", String.valueOf(work)), R.string.delete);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(before - 1, lv.getCount());
		assertNull(SpcDBHelper.fetchLabelById(work));
		assertEquals(0, SpcDBHelper.fetchLogCntByLabel(work));
		assertFalse(FilterManager.INSTANSE.isNumberBasedFilterExist(a));
		assertNull(SpcDBHelper.fetchFilterByPhoneNumber(a));
		assertNull(FilterManager.INSTANSE.getUnkownSource());
		assertNull(FilterManager.INSTANSE.getSMSKeywords());
		assertNull(FilterManager.INSTANSE.getNumberContains());
		assertEquals(0, SpcDBHelper.fetchFiltersByLabel(work).size());
		assertTrue(SpcContactManager.INSTANSE.isNumberExist(a));
	}

	/**
	 * Adds a user label of type 1 and returns the id addLable gives back, which is the label's _id
	 * in the list.
	 */
	private static long label(String name)
	{
		Label label = new Label();
		label.setLabel(name);
		label.setType(1L);
		return SpcDBHelper.addLable(label);
	}

	/**
	 * Tool grid position 2 opens the label list; returns the screen AppRun.next gives.
	 */
	private static LabelList open(Activity menu) throws Exception
	{
		tap((AdapterView<?>) menu.findViewById(R.id.tools), 2);
		return (LabelList) AppRun.next(menu);
	}

	/** Left bar, type the name, OK. */
	private static void addLabel(LabelList list, String name)
	{
		// The left bar shows the name dialog; its EditText is found by walking the dialog's view
		// tree.
		list.findViewById(R.id.left_bar).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		editText(dialog.getWindow().getDecorView()).setText(name);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Depth-first search of a view tree for the first EditText, returning null when the tree has
	 * none.
	 */
	static EditText editText(View view)
	{
		if (view instanceof EditText)
		{
			return (EditText) view;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				EditText found = editText(((ViewGroup) view).getChildAt(i));
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
