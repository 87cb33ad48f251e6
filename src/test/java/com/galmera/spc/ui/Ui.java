/*
 * Helpers that drive the app's screens under Robolectric the way a person would. Each list helper
 * runs the main looper before and after its action, so rows exist before they are touched and work
 * posted by the click has run before the test checks anything. pick and press act on the
 * AlertDialog shown last, so they must follow the action that opened it. contact and count set up
 * and read data directly, without the screens.
 */
package com.galmera.spc.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContact;
import com.galmera.spc.db.SpcContactManager;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What a person does on the screens in the ui tests: taps, long presses, menu and dialog picks. */
final class Ui {
	private Ui() {
	}

	/** A new process (AppRun.host), then the app's start. */
	static Activity launch() throws Exception {
		AppRun.host();
		return AppRun.launch();
	}

	/**
	 * Runs every task queued on the main looper, so list layout and work posted by clicks are done
	 * before the test reads anything.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps item position of the main menu's grid and gives the screen it opens. */
	static Activity menu(Activity mainMenu, int position) throws Exception {
		shadowOf((GridView) mainMenu.findViewById(R.id.grid_menu)).performItemClick(position);
		return AppRun.next(mainMenu);
	}

	/**
	 * Idles first so the adapter's rows exist, and again after so work the click posted has run;
	 * position is the adapter position.
	 */
	static void tap(ListView list, int position) {
		idle();
		shadowOf(list).performItemClick(position);
		idle();
	}

	/** Long-presses a row: its list opens the context menu for it. */
	static void longPress(ListView list, int position) {
		idle();
		// getChildAt counts visible children, so position matches the adapter position only while
		// the list is scrolled to the top; a position past the visible rows gives null and throws.
		list.getChildAt(position).performLongClick();
		idle();
	}

	/** The text of view id in row position. */
	static String row(ListView list, int position, int id) {
		idle();
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/** Picks the item with this text in the menu or list dialog shown last. */
	static void pick(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Adapter items = shadowOf(dialog).getAdapter();
		// The first item whose String.valueOf equals the text wins, so items must print as their
		// label; when none matches, the test fails naming the text.
		for (int i = 0; i < items.getCount(); i++) {
			if (text.equals(String.valueOf(items.getItem(i)))) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return;
			}
		}
		fail("no item " + text);
	}

	/** Presses a button (AlertDialog.BUTTON_POSITIVE ...) of the dialog shown last. */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** A number as the import adds it: a blacklist (status 0) or private (status 1) contact with its filter. */
	static void contact(String number, String name, int status) {
		// Any status other than 0 gets the conversation filter.
		Filter filter = status == 0 ? FilterManager.INSTANSE.generateBlackListFilter("", true, true)
				: FilterManager.INSTANSE.generateConversationFiltet("", true, true);
		filter.setResourceId(number);
		FilterManager.INSTANSE.addNumberBasedFilter(filter);
		SpcContactManager.INSTANSE.addNumber(new SpcContact(name, number, status, 0));
	}

	/** The number of rows of a provider of the phone. */
	static int count(Uri uri) {
		// No projection or selection, so every row counts; a provider that answers null makes
		// getCount throw.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	static void await(Callable<Boolean> done) throws Exception {
		AppRun.await(done);
	}
}
