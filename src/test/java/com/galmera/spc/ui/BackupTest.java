/*
 * Runs the backup screen end to end. Each test reaches it from the toolbox, chooses Backup or
 * Restore, and taps one of three rows: messages, contacts with filters, or settings. The work runs
 * on worker threads, so results are awaited through settle, on a toast, a dialog message or an
 * activity finishing. Messages go through SelectSpcContacts and BackupRestoreDialog, while
 * contacts and settings report straight from Backup. Messages and contacts are restored twice to
 * show that repeating a restore does not duplicate data. The shared backup directory is emptied
 * before and after each test, so one test's files never feed another.
 */
package com.galmera.spc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.backup.SpcBackUpUtil;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContact;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcSMSLog;
import com.galmera.util.preference.DefaultPreferenceUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The backup screen, reached from the main menu's toolbox. The backup files go to the
 * directory the code names (SpcBackUpUtil, under Robolectric's external storage); each test
 * empties it before and after.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest
{
	/**
	 * This is the same path SpcBackUpUtil writes to, so the existence checks and clean() see
	 * exactly the files the code produced.
	 */
	private final File _dir = new File(SpcBackUpUtil.DEFAULT_SPC_BACKUP_DIRECTORY);

	@Before
	public void setUp() throws Exception
	{
		AppRun.host();
		clean();
	}

	@After
	public void tearDown()
	{
		clean();
	}

	private void clean()
	{
		// listFiles returns null while the directory does not exist, and the loop condition treats
		// that as nothing to delete. Only files directly inside are removed, never the directory
		// itself.
		File[] files = _dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			files[i].delete();
		}
	}

	private static Backup openBackup() throws Exception
	{
		Activity menu = AppRun.launch();
		// Row 1 of the tools list leads to Backup, and the cast fails if any other screen opens.
		click(menu.findViewById(R.id.tools), 1);
		return (Backup) AppRun.next(menu);
	}

	private static void click(View list, int position)
	{
		((AdapterView<?>) list).performItemClick(null, position, position);
		// Idling runs what the item click posted to the main looper before the caller inspects the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the worker threads of the code (ProgressableTask, AsyncTask) and runs what they post. */
	private static void settle(Callable<Boolean> done) throws Exception
	{
		AppRun.await(done);
	}

	private static String awaitToast() throws Exception
	{
		// This waits for any toast at all, so callers reset ShadowToast beforehand to keep a toast
		// from an earlier step from satisfying it.
		settle(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static int count(Cursor c)
	{
		// The cursor is closed even if getCount throws, so the count checks leave no cursor open.
		try
		{
			return c.getCount();
		}
		finally
		{
			c.close();
		}
	}

	/** Backup and restore set the mode of the three rows; back returns to the closed view. */
	@Test
	public void backupScreenRowsFollowTheMode() throws Exception
	{
		Backup backup = openBackup();
		View list = backup.findViewById(R.id.backup_list);
		// The row list stays hidden until Backup or Restore is chosen.
		assertEquals(View.GONE, list.getVisibility());

		backup.findViewById(R.id.backup).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		click(list, 0);
		Intent select = shadowOf(backup).getNextStartedActivity();
		assertEquals(SelectSpcContacts.class.getName(), select.getComponent().getClassName());
		// The backup row passes 2 to SelectSpcContacts, and the restore row below passes the same
		// 2 to BackupRestoreDialog.
		assertEquals(2, select.getIntExtra("select_contact", -1));

		// Back goes straight to onKeyDown. With the list open, it only has to collapse the list
		// and must not finish the activity.
		backup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(!backup.isFinishing());

		backup.findViewById(R.id.restore).performClick();
		// Choosing Restore switches the header text to the restore wording, while the same three
		// rows stay.
		assertEquals(backup.getString(R.string.restore), ((TextView) backup.findViewById(R.id.backup_text)).getText().toString());
		click(list, 0);
		Intent restore = shadowOf(backup).getNextStartedActivity();
		assertEquals(BackupRestoreDialog.class.getName(), restore.getComponent().getClassName());
		assertEquals(2, restore.getIntExtra("backup_restore", -1));
	}

	/**
	 * Clicks every row whose number is wanted, then presses Next. That raises the destination
	 * dialog, which callers answer with clickOnItem: 0 for the card, 1 for mail.
	 */
	private static SelectSpcContacts pickContacts(Backup backup, String... numbers) throws Exception
	{
		backup.findViewById(R.id.backup).performClick();
		click(backup.findViewById(R.id.backup_list), 0);
		SelectSpcContacts select = (SelectSpcContacts) AppRun.next(backup);
		AdapterView<?> list = select.getListView();
		for (int i = 0; i < list.getCount(); i++)
		{
			// getItemAtPosition gives the adapter's cursor at row i, so buildSpcContactItem reads
			// that row's contact.
			String number = SpcDBHelper.buildSpcContactItem((Cursor) list.getItemAtPosition(i)).getPhoneNumber();
			if (Arrays.asList(numbers).contains(number))
			{
				click(list, i);
			}
		}
		select.findViewById(R.id.btn_next).performClick();
		return select;
	}

	/** Backup to the SD card and restore: two contacts' messages go to the card, and a restore brings them back once. */
	@Test
	public void messagesBackedUpToCardComeBackOnce() throws Exception
	{
		SpcDBHelper.init(RuntimeEnvironment.getApplication());
		SpcContactManager.INSTANSE.addNumber("Ann", "5550101", SpcContact.CONTACT_STATUS_USER_CONVERSATION, 0);
		SpcContactManager.INSTANSE.addNumber("Bob", "5550102", SpcContact.CONTACT_STATUS_USER_CONVERSATION, 0);
		SpcDBHelper.addSpcLog(new SpcSMSLog("5550101", 1000L, "hi <Ann> & co", 0, true, 1, 0));
		SpcDBHelper.addSpcLog(new SpcSMSLog("5550102", 2000L, "hello Bob", 0, false, 2, 0));

		SelectSpcContacts select = pickContacts(openBackup(), "5550101", "5550102");
		// Item 0 of the destination dialog is the SD card.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		BackupRestoreDialog run = (BackupRestoreDialog) AppRun.next(select);
		String path = SpcBackUpUtil.DEFAULT_SPC_BACKUP_DIRECTORY + "/837783.XXOO";
		// The wait lasts until the latest dialog's message equals the formatted success text.
		// String.valueOf turns a message that is still null into "null" instead of throwing.
		settle(() -> run.getString(R.string.backup_messages_success, path).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(run.getString(R.string.backup_messages_success, path), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		String xml = new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
		// Splitting on "<user " and subtracting one counts the occurrences, one per backed-up
		// contact, so two contacts give 2.
		assertEquals(2, xml.split("<user ").length - 1);
		// A messages backup also leaves this second file in the directory.
		assertTrue(new File(_dir, "677978.XXOO").exists());

		// The logs are deleted so the restore has something to bring back.
		SpcDBHelper.deleteSpcLogByNumber("5550101");
		SpcDBHelper.deleteSpcLogByNumber("5550102");
		// There are two restore rounds, yet each number must end with exactly one log, so a
		// restore has to skip messages that already exist.
		for (int round = 0; round < 2; round++)
		{
			Backup backup = openBackup();
			backup.findViewById(R.id.restore).performClick();
			click(backup.findViewById(R.id.backup_list), 0);
			// The toast is reset before the dialog starts so awaitToast sees only this round's
			// result.
			ShadowToast.reset();
			BackupRestoreDialog restore = (BackupRestoreDialog) AppRun.next(backup);
			assertEquals(restore.getString(R.string.restore_success), awaitToast());
		}
		assertEquals(1, count(SpcDBHelper.fetchSpcSmsLogCursorByPhonenumber("5550101")));
		assertEquals(1, count(SpcDBHelper.fetchSpcSmsLogCursorByPhonenumber("5550102")));
		assertTrue(SpcDBHelper.isSpcSmsLogExist(1000L, "hi <Ann> & co"));
	}

	/** Backup by mail: the chosen contact's messages go as text to the host's mail app, with no recipient. */
	@Test
	public void messagesBackedUpByMailOpenTheMailApp() throws Exception
	{
		SpcDBHelper.init(RuntimeEnvironment.getApplication());
		SpcContactManager.INSTANSE.addNumber("Cy", "5550103", SpcContact.CONTACT_STATUS_USER_CONVERSATION, 0);
		SpcDBHelper.addSpcLog(new SpcSMSLog("5550103", 3000L, "see you", 0, true, 3, 0));

		SelectSpcContacts select = pickContacts(openBackup(), "5550103");
		// Item 1 of the destination dialog is mail.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		BackupRestoreDialog run = (BackupRestoreDialog) AppRun.next(select);
		// Once the dialog is finishing, the chooser has already been started and can be read from
		// it.
		settle(() -> run.isFinishing());
		Intent chooser = shadowOf(run).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// EXTRA_EMAIL is present but empty, so the mail opens with no recipient.
		assertEquals(0, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Chat Log With Cy(5550103)"));
		assertTrue(text, text.contains("see you"));
		// A mail backup must not write the messages file to the card.
		assertTrue(!new File(_dir, "837783.XXOO").exists());
	}

	/** Restoring contacts and filters: they and filters come back after a reinstall, and the filter blocks at once. */
	@Test
	public void contactsAndFiltersComeBack() throws Exception
	{
		SpcDBHelper.init(RuntimeEnvironment.getApplication());
		SpcDBHelper.addSpcContact(new SpcContact("Dee", "5550104", SpcContact.CONTACT_STATUS_USER_BLOCKED, 0));
		Filter filter = new Filter();
		filter.setResourceId("5550104");
		filter.setResourceType(Filter.RESOURCE_TYPE_CELLPHONE_NUMBER);
		// Two action flags are combined with bitwise OR. The restored filter must have both of
		// them and not the clean-system-log flag.
		filter.setActionType(Filter.ACTION_TYPE_CALL_REJECT | Filter.ACTION_TYPE_SMS_MOVE);
		filter.setRegex("");
		SpcDBHelper.addFilter(filter);

		Backup backup = openBackup();
		backup.findViewById(R.id.backup).performClick();
		click(backup.findViewById(R.id.backup_list), 1);
		assertEquals(backup.getString(R.string.backup_contacts_success), awaitToast());

		SpcDBHelper.deleteSpcContactByNumber("5550104");
		// The contact and the filter are both deleted so the restore has to recreate them.
		SpcDBHelper.deleteFilter("5550104");
		for (int round = 0; round < 2; round++)
		{
			ShadowToast.reset();
			backup.findViewById(R.id.restore).performClick();
			click(backup.findViewById(R.id.backup_list), 1);
			assertEquals(backup.getString(R.string.restore_contacts_success), awaitToast());
		}
		assertEquals(SpcContact.CONTACT_STATUS_USER_BLOCKED, SpcDBHelper.fetchSpcContactByNumber("5550104").getStatus());
		assertEquals("Dee", SpcContactManager.INSTANSE.getNameByNumber("5550104"));
		Filter back = FilterManager.INSTANSE.getFilterByPhoneNumber("5550104");
		assertTrue(back.isRejectCall() && back.isMoveSMS() && !back.isCleanSystemSMSLog());
		// After two restores exactly one filter row for the number must exist, which shows the
		// restore does not add duplicates.
		int rows = 0;
		for (Filter f : SpcDBHelper.fetchFilter())
		{
			rows += "5550104".equals(f.getResourceId()) ? 1 : 0;
		}
		assertEquals(1, rows);
	}

	/**
	 * Restoring the settings: they come back after a reinstall; untouched private-conversation wording
	 * stays that wording, and the progress dialog names the settings backup.
	 */
	@Test
	public void settingsComeBack() throws Exception
	{
		Backup backup = openBackup();
		DefaultPreferenceUtil.setString(backup, "change_password", "2468");
		DefaultPreferenceUtil.setBoolean(backup, "fake_password", true);
		DefaultPreferenceUtil.setString(backup, "change_fake_password", "1357");
		DefaultPreferenceUtil.setInt(backup, "bl_led_color", 4);
		View list = backup.findViewById(R.id.backup_list);
		backup.findViewById(R.id.backup).performClick();
		click(list, 2);
		// The progress dialog is read right after the click, while it is still the latest dialog
		// and before the task ends.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(backup.getString(R.string.backup_settings), shadowOf((AlertDialog) progress).getTitle().toString());
		assertEquals(backup.getString(R.string.backup_settings_success), awaitToast());

		// Clearing the default preferences stands for a reinstall, and commit writes the change at
		// once.
		PreferenceManager.getDefaultSharedPreferences(backup).edit().clear().commit();
		ShadowToast.reset();
		backup.findViewById(R.id.restore).performClick();
		click(list, 2);
		assertEquals(backup.getString(R.string.restore_settings_success), awaitToast());
		assertEquals("2468", DefaultPreferenceUtil.getString(backup, "change_password", null));
		assertTrue(DefaultPreferenceUtil.getBoolean(backup, "fake_password", false));
		assertEquals("1357", DefaultPreferenceUtil.getString(backup, "change_fake_password", null));
		assertEquals(4, DefaultPreferenceUtil.getInt(backup, "bl_led_color", 0));
		// pc_title and pc_msg were never set, yet after the restore they have to hold the default
		// notification wording.
		assertEquals(backup.getString(R.string.default_notify_pc_title), DefaultPreferenceUtil.getString(backup, "pc_title", null));
		assertEquals(backup.getString(R.string.default_notify_pc_msg), DefaultPreferenceUtil.getString(backup, "pc_msg", null));
	}

	/** With no backup file, then with empty ones, each restore reports its failure. */
	@Test
	public void missingOrEmptyBackupFilesAreReported() throws Exception
	{
		Backup backup = openBackup();
		View list = backup.findViewById(R.id.backup_list);
		backup.findViewById(R.id.restore).performClick();
		// Round 0 runs with no backup directory at all, and round 1 runs with all four backup
		// files present but empty.
		for (int round = 0; round < 2; round++)
		{
			if (round == 1)
			{
				_dir.mkdirs();
				for (String name : new String[] { "837783.XXOO", "677978.XXOO", "707376.XXOO", "836984.XXOO" })
				{
					// createNewFile returns true only if the file did not exist, which confirms
					// clean() emptied the directory.
					assertTrue(new File(_dir, name).createNewFile());
				}
			}
			ShadowToast.reset();
			click(list, 1);
			assertEquals(backup.getString(R.string.restore_contacts_failed), awaitToast());
			ShadowToast.reset();
			click(list, 2);
			assertEquals(backup.getString(R.string.restore_settings_failed), awaitToast());
			ShadowToast.reset();
			// A messages restore reports through BackupRestoreDialog, so the failure toast is
			// awaited after that screen starts.
			click(list, 0);
			BackupRestoreDialog restore = (BackupRestoreDialog) AppRun.next(backup);
			assertEquals(restore.getString(R.string.applying_failed), awaitToast());
		}
	}
}
