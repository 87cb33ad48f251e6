/*
 * Checks the free-version MMS quota end to end: the app is hosted and launched, one sender is
 * blacklisted, and MMS rows are written into the phone's MMS provider and announced with a
 * TRANSACTION_COMPLETED broadcast, as the phone's MMS app would do. The first five are filtered:
 * each leaves no MMS row behind and adds one log row. The sixth stays in the provider and adds no
 * log row. It posts exactly one new notification, whose content intent opens FullVersionEntry. The
 * helpers count rows in the provider and in the app's log for the sender, and close each cursor.
 */
package com.galmera.spc.bg;

import static com.galmera.spc.ui.GetFullVersionTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;

import com.galmera.spc.AppRun;
import com.galmera.spc.FullVersionEntry;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence gate of MMS filtering: the free version filters five incoming MMS, then asks for the full version. */
@RunWith(RobolectricTestRunner.class)
public class MmsQuotaTest {
	private static final String SENDER = "13900004321";

	private final Context _ctx = RuntimeEnvironment.getApplication();

	private final ContentResolver _cr = _ctx.getContentResolver();

	@Test
	public void sixthMmsIsLeftAndTheFullVersionIsOffered() throws Exception {
		AppRun.host();
		AppRun.launch();
		FilterManager.INSTANSE.addBlackList(SENDER, false, true);

		// The loop runs exactly five times to use up the quota. Each pass waits, through await,
		// until the provider holds no MMS, because the removal finishes off the calling thread.
		for (int i = 1; i <= 5; i++) {
			transactionCompleted(arrive());
			await(() -> mmsCount() == 0);
		}
		assertEquals(5, logCount());
		NotificationManager nm = (NotificationManager) _ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification count is taken before the sixth MMS, so the final check looks for
		// exactly one new notification whatever the earlier filtering posted.
		int shown = shadowOf(nm).size();

		transactionCompleted(arrive());
		// The sixth MMS is expected to stay, so there is no row count to wait for; a fixed sleep
		// and then a main-looper idle give background work time to run before the counts are read.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mmsCount());
		assertEquals(5, logCount());
		assertEquals(shown + 1, shadowOf(nm).size());
		// Index shown is the first notification added after the count was taken, so it is the
		// full-version offer.
		Notification full = shadowOf(nm).getAllNotifications().get(shown);
		assertEquals(FullVersionEntry.class.getName(),
				shadowOf(full.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** An incoming MMS as the phone's MMS app stores it. */
	private Uri arrive() {
		ContentValues v = new ContentValues();
		// The sender's number also goes into a separate addr row under the new message's URI
		// below; thread_id links the message to that number's conversation.
		v.put("thread_id", Telephony.Threads.getOrCreateThreadId(_ctx, SENDER));
		v.put("m_type", 132);
		v.put("v", 18);
		v.put("ct_t", "application/vnd.wap.multipart.related");
		Uri uri = _cr.insert(Uri.parse("content://mms/inbox"), v);
		v = new ContentValues();
		v.put("address", SENDER);
		v.put("type", 137);
		v.put("charset", 106);
		_cr.insert(Uri.withAppendedPath(uri, "addr"), v);
		return uri;
	}

	private void transactionCompleted(Uri uri) {
		// State 1 reports a finished download; MmsReceiveTest shows that other states leave the
		// message alone. Idling the main looper delivers the broadcast before this returns.
		_ctx.sendBroadcast(new Intent("android.intent.action.TRANSACTION_COMPLETED_ACTION")
				.putExtra("state", 1).putExtra("uri", uri));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int mmsCount() {
		Cursor c = _cr.query(Uri.parse("content://mms"), null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	private int logCount() {
		Cursor c = SpcDBHelper.fetchSpcSmsLogCursorByPhonenumber(SENDER);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
