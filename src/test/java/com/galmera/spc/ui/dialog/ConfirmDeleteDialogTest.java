/*
 * Drives the delete-confirmation screen opened from a row's context menu in FilterList or
 * Conversation, and checks what removal leaves in the app's database and in the phone's contacts
 * and SMS providers. Without restore_sms the removal is complete when the confirm click returns;
 * with it, a ProgressDialog shows while a thread named ProgressableTask restores messages, and the
 * test joins that thread before reading results. The third test swaps in HeldSms to hold the
 * worker inside an insert while the user cancels.
 */
package com.galmera.spc.ui.dialog;

import static com.galmera.spc.ui.FilterListTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;
import com.galmera.spc.ui.Conversation;
import com.galmera.spc.ui.FilterList;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.SmsProvider;

/** Removing a number, with and without its restore options, and the ProgressableTask it runs. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDeleteDialogTest
{
	@Test
	public void removeFromFilterListRestoringTheContact() throws Exception
	{
		AppRun.host();
		Activity menu = AppRun.launch();
		String number = "13822220002";
		FilterManager.INSTANSE.addBlackList(number, true, true);
		SpcContactManager.INSTANSE.addNumber("Bob", number, 0, 0);
		addSmsLog(number, 2, SpcLog.LOG_TYPE_INCOMING, "old");
		// Position 3 of the tools grid opens FilterList; the row is then found by its resource_id
		// column.
		tap((AdapterView<?>) menu.findViewById(R.id.tools), 3);
		FilterList list = (FilterList) AppRun.next(menu);
		menu(list, list.getListView(), position(list.getListView(), "resource_id", number), R.string.delete);
		Activity dialog = AppRun.next(list);

		// The title names the contact as it was added to SpcContactManager.
		assertEquals(dialog.getString(R.string.confirm_delete_number) + " Bob", dialog.getTitle().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.restore_sms).getVisibility());
		// Only restore_number is ticked: the contact goes back to the phone's contacts while the
		// logged message is dropped, not restored.
		dialog.findViewById(R.id.restore_number_checkbox).performClick();
		dialog.findViewById(R.id.btn_confirm).performClick();

		// Asserted straight after the click, with no idle or join: without restore_sms all of this
		// is done on the main thread.
		assertTrue(dialog.isFinishing());
		assertFalse(FilterManager.INSTANSE.isNumberBasedFilterExist(number));
		assertNull(SpcDBHelper.fetchFilterByPhoneNumber(number));
		assertFalse(SpcContactManager.INSTANSE.isNumberExist(number));
		assertEquals(0, SpcDBHelper.fetchSpcLogByPhonenumber(number).size());
		assertEquals("Bob", contactName(dialog.getContentResolver(), number));
		assertEquals(0, sms(dialog.getContentResolver(), number).getCount());
	}

	@Test
	public void removeFromConversationRestoringSmsOnTheWorker() throws Exception
	{
		AppRun.host();
		Activity menu = AppRun.launch();
		String number = "13833330003";
		FilterManager.INSTANSE.addConversation(number, true, true);
		SpcContactManager.INSTANSE.addNumber("Cy", number, 1, 0);
		addSmsLog(number, 1, SpcLog.LOG_TYPE_INCOMING, "in");
		addSmsLog(number, 1, SpcLog.LOG_TYPE_OUTGOING, "out");
		Activity dialog = openFromConversation(menu, number);

		dialog.findViewById(R.id.restore_sms_checkbox).performClick();
		dialog.findViewById(R.id.btn_confirm).performClick();
		// Ticking restore_sms moves the work to a worker behind a ProgressDialog, which must still
		// be showing right after the click.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		joinWorker();
		// The join lets the worker end; idling then runs what it posted back, after which the
		// progress dialog is gone and the screen is finishing.
		idle();

		assertFalse(progress.isShowing());
		assertTrue(dialog.isFinishing());
		assertFalse(FilterManager.INSTANSE.isNumberBasedFilterExist(number));
		assertFalse(SpcContactManager.INSTANSE.isNumberExist(number));
		assertEquals(0, SpcDBHelper.fetchSpcLogByPhonenumber(number).size());
		assertNull(contactName(dialog.getContentResolver(), number));
		Cursor c = sms(dialog.getContentResolver(), number);
		assertEquals(2, c.getCount());
		while (c.moveToNext())
		{
			assertEquals(1, c.getInt(c.getColumnIndexOrThrow("read")));
			// Each restored message is marked read, and its type follows the log: the incoming
			// "in" comes back as 1, the outgoing "out" as 2.
			assertEquals(c.getString(c.getColumnIndexOrThrow("body")).equals("in") ? 1 : 2, c.getInt(c.getColumnIndexOrThrow("type")));
		}
	}

	/** The worker is held in its first restored insert while the user cancels the progress dialog. */
	@Test
	public void cancelWhileRestoringStillRemovesTheNumberAndItsLog() throws Exception
	{
		AppRun.host();
		// Registered for the sms authority before the launch, so the app's inserts reach HeldSms.
		Robolectric.setupContentProvider(HeldSms.class, "sms");
		Activity menu = AppRun.launch();
		String number = "13844440004";
		FilterManager.INSTANSE.addConversation(number, true, true);
		SpcContactManager.INSTANSE.addNumber("Di", number, 1, 0);
		addSmsLog(number, 1, SpcLog.LOG_TYPE_INCOMING, "in");
		Activity dialog = openFromConversation(menu, number);

		dialog.findViewById(R.id.restore_sms_checkbox).performClick();
		dialog.findViewById(R.id.restore_number_checkbox).performClick();
		dialog.findViewById(R.id.btn_confirm).performClick();
		// Waits until the worker sits inside its first insert, so the cancel below lands while
		// restoring is under way; fails after ten seconds.
		assertTrue(HeldSms.entered.await(10, java.util.concurrent.TimeUnit.SECONDS));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		assertFalse(progress.isShowing());
		assertTrue(dialog.isFinishing());
		// Checked before release: the cancel has already removed the log and the contact record
		// while the worker is still held.
		assertEquals(0, SpcDBHelper.fetchSpcLogByPhonenumber(number).size());
		assertFalse(SpcContactManager.INSTANSE.isNumberExist(number));
		HeldSms.release.countDown();
		joinWorker();
		idle();
		// the worker cannot be stopped: the message it had read is restored all the same
		assertEquals(1, sms(dialog.getContentResolver(), number).getCount());
		assertFalse(FilterManager.INSTANSE.isNumberBasedFilterExist(number));
		// the worker added the contact back before the cancel: it is there once
		assertEquals(1, dialog.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "data1=?", new String[] { number }, null).getCount());
	}

	/** The stand-in SMS provider, its first insert held until the test lets it go. */
	public static class HeldSms extends SmsProvider
	{
		/**
		 * Static and never reset: once release has counted down, every later insert passes
		 * straight through.
		 */
		static final CountDownLatch entered = new CountDownLatch(1);
		static final CountDownLatch release = new CountDownLatch(1);

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			entered.countDown();
			try
			{
				release.await();
			}
			catch (InterruptedException e)
			{
				// An interrupted wait fails the insert instead of going on to store the message.
				throw new IllegalStateException(e);
			}
			return super.insert(uri, values);
		}
	}

	/**
	 * Position 0 of the main menu grid opens Conversation, whose rows are matched on the
	 * phonenumber column.
	 */
	private static Activity openFromConversation(Activity menu, String number) throws Exception
	{
		tap((AdapterView<?>) menu.findViewById(R.id.grid_menu), 0);
		Conversation conversation = (Conversation) AppRun.next(menu);
		ListView lv = conversation.getListView();
		menu(conversation, lv, position(lv, "phonenumber", number), R.string.delete);
		return AppRun.next(conversation);
	}

	private static void joinWorker() throws InterruptedException
	{
		// Finds the worker by its thread name and waits at most ten seconds each; if no such
		// thread is alive, this returns at once.
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			if (t.getName().equals("ProgressableTask"))
			{
				t.join(10000);
			}
		}
	}

	private static Cursor sms(ContentResolver cr, String number)
	{
		return cr.query(Uri.parse("content://sms"), null, "address=?", new String[] { number }, null);
	}

	private static String contactName(ContentResolver cr, String number)
	{
		Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "data1=?", new String[] { number }, null);
		// The display_name of the first matching phone row, or null when the number has none.
		return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("display_name")) : null;
	}
}
