/*
 * Covers how the MMS receiver handles a download the phone reports as complete. Each test starts a
 * fresh process. It builds an MMS with a subject, a text part and a picture part in the phone's
 * provider, then sends TRANSACTION_COMPLETED with a state and the message URI. After that it waits
 * for background work and counts the MMS rows left. A blacklisted sender's message is removed from
 * the phone and copied with its subject and both parts. It is logged, notified and listed as "MMS"
 * in the block logs, where a tap opens its picture. A private contact whose rule keeps the phone's
 * copy is logged while the MMS stays, and unfinished or unmatched messages are left as they are.
 */
package com.galmera.spc.bg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;
import com.galmera.spc.db.SpcPdu;
import com.galmera.spc.ui.LogsTab;
import com.galmera.spc.ui.SmsLog;
import com.galmera.util.preference.DefaultPreferenceUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.host.RealTabs;

/**
 * An MMS whose download the phone completes is filtered by the broadcast to SpcMmsReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class MmsReceiveTest
{
	private static final String BLACKLISTED = "13900001111";

	private static final String FRIEND = "13900002222";

	/**
	 * This byte sequence is served as the picture part's content. The first test compares the file
	 * the view intent points to against it byte for byte, so any change in how the part is copied
	 * or exported fails that check.
	 */
	private static final byte[] PICTURE = { (byte)0x89, 'P', 'N', 'G', 1, 2, 3 };

	private Application ctx;

	private ContentResolver cr;

	@Before
	public void setUp() throws Exception
	{
		// Each test gets a fresh application and database from SpcServiceTest.newProcess. tearDown
		// ends that process, so rules and logs don't carry over between tests.
		ctx = SpcServiceTest.newProcess();
		cr = ctx.getContentResolver();
	}

	@After
	public void tearDown() throws Exception
	{
		SpcServiceTest.endProcess();
	}

	/** Stores an incoming MMS (subject, text and a picture) in the phone's MMS store, as its MMS app does. */
	private Uri arrive(String from)
	{
		ContentValues v = new ContentValues();
		v.put("thread_id", Telephony.Threads.getOrCreateThreadId(ctx, from));
		v.put("m_type", 132);
		v.put("v", 18);
		v.put("ct_t", "application/vnd.wap.multipart.related");
		v.put("sub", "Hi");
		v.put("sub_cs", 106);
		Uri uri = cr.insert(Uri.parse("content://mms/inbox"), v);
		v = new ContentValues();
		v.put("address", from);
		v.put("type", 137);
		v.put("charset", 106);
		cr.insert(Uri.withAppendedPath(uri, "addr"), v);
		v = new ContentValues();
		v.put("ct", "text/plain");
		v.put("chset", 106);
		v.put("cid", "<t>");
		v.put("cl", "t.txt");
		v.put("text", "see you");
		cr.insert(Uri.withAppendedPath(uri, "part"), v);
		v = new ContentValues();
		v.put("ct", "image/png");
		v.put("cid", "<p>");
		v.put("cl", "p.png");
		// The picture's bytes are registered as the stream the resolver returns for the new part's
		// URI, so any read of that part yields PICTURE.
		shadowOf(cr).registerInputStream(cr.insert(Uri.withAppendedPath(uri, "part"), v), new ByteArrayInputStream(PICTURE));
		return uri;
	}

	/** The phone's MMS app reports the finished download; returns the MMS rows the phone keeps then. */
	private int transactionCompleted(Uri uri, int state) throws InterruptedException
	{
		ctx.sendBroadcast(new Intent("android.intent.action.TRANSACTION_COMPLETED_ACTION").putExtra("state", state).putExtra("uri", uri));
		// The receiver deletes through an AsyncQueryHandler, on its own thread.
		SpcServiceTest.settle();
		return SpcServiceTest.count(ctx, Uri.parse("content://mms"));
	}

	private boolean posted(int title)
	{
		// The search covers every posted notification for one whose title equals the given string
		// resource, so neither order nor other notifications affect the result.
		for (Notification n : shadowOf((NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
		{
			if (ctx.getString(title).equals(shadowOf(n).getContentTitle()))
			{
				return true;
			}
		}
		return false;
	}

	private static SpcLog onlyLog(Cursor c)
	{
		try
		{
			// Exactly one row must match before it is read. The finally block closes the cursor
			// even when that assertion fails.
			assertEquals(1, c.getCount());
			c.moveToFirst();
			return SpcDBHelper.buildSpcLogItem(c);
		}
		finally
		{
			c.close();
		}
	}

	@Test
	@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.Manager.class })
	public void blacklistedMmsMovesToBlockLogsAndItsPictureOpens() throws Exception
	{
		Activity menu = AppRun.launch();
		DefaultPreferenceUtil.setBoolean(ctx, "noti_bl", true);
		FilterManager.INSTANSE.addBlackList(BLACKLISTED, true, true);

		// Zero MMS rows left means the message was taken out of the phone's store after the app
		// copied it.
		assertEquals(0, transactionCompleted(arrive(BLACKLISTED), 1));

		SpcLog log = onlyLog(SpcDBHelper.fetchSpcSmsLogCursorByPhonenumber(BLACKLISTED));
		assertEquals(BLACKLISTED, log.getPhoneNumber());
		assertEquals(SpcLog.MMS_STAUS_DOWNLOADED, log.getMMSDownloadStatus());
		SpcPdu pdu = SpcDBHelper.fetchSpcPduById(log.getPduID());
		assertEquals("Hi", pdu.getSubject());
		// Two parts are expected: the text part and the picture part written by arrive.
		Cursor parts = SpcDBHelper.fetchSpcPartByPduId(log.getPduID(), null);
		assertEquals(2, parts.getCount());
		parts.close();
		assertTrue(posted(R.string.default_notify_bl_title));

		// Block logs lists it as "MMS"; a tap opens the picture.
		GridView grid = (GridView)menu.findViewById(R.id.grid_menu);
		// Position 2 of the menu grid opens the logs screen. AppRun.next returns the activity that
		// this click started.
		grid.performItemClick(null, 2, 2);
		ListView list = ((SmsLog)((LogsTab)AppRun.next(menu)).getCurrentActivity()).getListView();
		// populateItems makes the list build its child views, so row 0 can be read and clicked.
		shadowOf(list).populateItems();
		assertEquals(ctx.getString(R.string.mms), ((TextView)list.getChildAt(0).findViewById(R.id.content)).getText().toString());
		shadowOf(list).performItemClick(0);
		Intent view = shadowOf(ctx).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/png", view.getType());
		// The view intent's data is a file path; its bytes must equal PICTURE, which shows the
		// part was stored and written out intact.
		assertArrayEquals(PICTURE, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}

	@Test
	public void privateMmsIsCopiedAndUnfilteredOrUnfinishedOnesAreLeft() throws Exception
	{
		AppRun.launch();
		DefaultPreferenceUtil.setBoolean(ctx, "noti_pc", true);
		// A private contact whose rule moves messages but keeps the phone's copy (no bit 16).
		FilterManager.INSTANSE.addNumberBasedFilter(FilterManager.INSTANSE.generateMoveSomeoneFilter(FRIEND,
				FilterManager.INSTANSE.getConversationLabelID(), true, true, false));
		// The number is also stored as a private contact; the later check that this contact has a
		// new message depends on this entry.
		SpcContactManager.INSTANSE.addNumber("Bea", FRIEND, 1, 0);

		// A state other than 1 (done) leaves the message alone.
		Uri mms = arrive(FRIEND);
		// With state 2 the MMS stays (one row) and no log row appears. The same URI is reused
		// below with state 1, so the first report must not have consumed it.
		assertEquals(1, transactionCompleted(mms, 2));
		assertEquals(0, SpcDBHelper.fetchSpcSmsLogCursorByPhonenumber(FRIEND).getCount());

		// The count stays 1 because the rule keeps the phone's copy, yet the app still logs the
		// message with a stored PDU, whose id is above zero.
		assertEquals(1, transactionCompleted(mms, 1));
		SpcLog log = onlyLog(SpcDBHelper.fetchSpcSmsLogCursorByPhonenumber(FRIEND));
		assertTrue(log.getPduID() > 0);
		assertTrue(SpcDBHelper.isContactHasNewSMSLog(FRIEND));
		assertTrue(SpcDBHelper.fetchSpcContactByNumber(FRIEND).hasNewSms());
		assertTrue(posted(R.string.default_notify_pc_title));

		// A sender with no rule: the MMS stays where it is and nothing is logged.
		assertEquals(2, transactionCompleted(arrive("13700002468"), 1));
		// The two rows counted just before are the private MMS kept earlier plus this unmatched
		// one; no log row exists for the unknown sender.
		assertEquals(0, SpcDBHelper.fetchSpcSmsLogCursorByPhonenumber("13700002468").getCount());
	}
}
