package com.galmera.spc.bg;

import static com.galmera.spc.bg.SpcServiceTest.boot;
import static com.galmera.spc.bg.SpcServiceTest.count;
import static com.galmera.spc.bg.SpcServiceTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;

import com.galmera.spc.PcEntry;
import com.galmera.spc.R;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;
import com.galmera.spc.db.SpcSMSLog;
import com.galmera.spc.ui.ConversationSmsLog;
import com.galmera.spc.util.SmsMessageSender;
import com.galmera.util.ContactHelper;
import com.galmera.util.preference.DefaultPreferenceUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubs.host.HostProviders;

/** An SMS arriving, a conversation change, auto-reply, notices, sent status. */
@RunWith(RobolectricTestRunner.class)
public class SmsBlockTest
{
	private static final Uri SMS = Uri.parse("content://sms");
	private Application app;

	@Before
	public void setUp() throws Exception
	{
		app = SpcServiceTest.newProcess();
		SpcServiceTest.blacklistAndPrivate(app);
		// The contact's number is stored with spaces. The title checks later expect this contact's
		// name for messages from +8613900004321 and 13900004321, so the lookup must match across
		// spacing and the country code.
		ContactHelper.getContactInstance().addContact(app, "Bob", "139 0000 4321");
	}

	@After
	public void tearDown() throws Exception
	{
		SpcServiceTest.endProcess();
	}

	/**
	 * Returns every notification the shadow NotificationManager holds; the tests read index 0 as
	 * the current one.
	 */
	private List<Notification> notifications()
	{
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	/** The live threads whose name starts with prefix. */
	private static Set<Thread> threads(String prefix)
	{
		// Takes a snapshot from Thread.getAllStackTraces, so threads that have already ended are
		// not included. This lets a test compare Timer- threads before and after a burst of
		// changes.
		Set<Thread> found = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			if (t.getName().startsWith(prefix))
			{
				found.add(t);
			}
		}
		return found;
	}

	@Test
	public void blacklistedSmsIsMovedNotifiedAndAnswered() throws Exception
	{
		DefaultPreferenceUtil.setBoolean(app, "noti_bl", true);
		DefaultPreferenceUtil.setString(app, "bl_title", "Blocked");
		DefaultPreferenceUtil.setString(app, "bl_msg", "one more");
		DefaultPreferenceUtil.setBoolean(app, "auto_reply", true);
		DefaultPreferenceUtil.setString(app, "auto_reply_msg", "busy");
		boot(app);
		// The sender includes a country code, spaces and dashes. The log and the auto-reply both
		// use 13900001234, so the number is normalised before it is matched and stored.
		HostProviders.receiveSms(app, "+86 139-0000-1234", "hello");
		settle();
		assertEquals(0, count(app, SMS));
		SpcLog log = SpcDBHelper.fetchSpcLog().get(0);
		assertEquals(SpcLog.LOG_TYPE_SMS, log.getLogType());
		assertEquals(SpcLog.LOG_TYPE_SMS_NOT_READ, log.getType());
		assertEquals("13900001234", log.getPhoneNumber());
		// The blacklisted message is logged under label 2, which the locale test in SpcServiceTest
		// shows is the default spam label.
		assertEquals(2L, log.getLabelID());
		assertEquals(1, notifications().size());
		assertEquals("Blocked", shadowOf(notifications().get(0)).getContentTitle().toString());
		assertEquals("one more", shadowOf(notifications().get(0)).getContentText().toString());
		// The auto-reply goes to the normalised number with the auto_reply_msg text; both are read
		// from the last message the shadow SmsManager sent.
		assertEquals("13900001234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("busy", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void privateSmsVibratesOrShowsNoticeAndFillsTheOpenThread() throws Exception
	{
		DefaultPreferenceUtil.setBoolean(app, "pc_vibrate", true);
		DefaultPreferenceUtil.setString(app, "pc_title", "Note");
		boot(app);
		HostProviders.receiveSms(app, "+8613900005678", "hi");
		settle();
		assertEquals(0, count(app, SMS));
		// With only pc_vibrate set, no notification is posted. The phone vibrates instead, and the
		// conversation is flagged as having a new message.
		assertEquals(0, notifications().size());
		assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
		assertTrue(SpcDBHelper.isConversationHasNewSMSLog());
		// Turning on noti_pc part-way through takes effect for the next message without another
		// boot.
		DefaultPreferenceUtil.setBoolean(app, "noti_pc", true);
		HostProviders.receiveSms(app, "13900005678", "are you there");
		settle();
		assertEquals("Note", shadowOf(notifications().get(0)).getContentTitle().toString());
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(PcEntry.class.getName(), open.getComponent().getClassName()); // two unread: the list
		// The conversation screen for this number is opened. A message arriving while it is open
		// must appear in its list, giving the earlier two plus this one.
		ListActivity thread = Robolectric.buildActivity(ConversationSmsLog.class, new Intent().putExtra("id", "13900005678")).setup().get();
		HostProviders.receiveSms(app, "13900005678", "hello?");
		settle();
		assertEquals(3, thread.getListView().getCount());
	}

	@Test
	public void smsRulesBySourceKeywordPrefixAndSwitch() throws Exception
	{
		FilterManager fm = FilterManager.INSTANSE;
		DefaultPreferenceUtil.setBoolean(app, "noti_common", true);
		// The keyword rule lists "lottery" while the message below carries "LOTTERY", so matching
		// must ignore case.
		fm.setSMSKeywords(fm.generateSMSkeywords(2, true, true, new HashSet<String>(Arrays.asList("lottery"))));
		// This prefix rule catches numbers that start with 400, such as 4001234567 below.
		fm.setNumberContains(fm.generateNumberStartWith(2, false, true, true, new HashSet<String>(Arrays.asList("400"))));
		boot(app);
		HostProviders.receiveSms(app, "4001234567", "ad");
		settle(); // the phone stores messages apart: the newest is the one examined
		HostProviders.receiveSms(app, "+8613900004321", "You won the LOTTERY");
		settle();
		// The 400 message and the lottery message are both gone from the phone. The plain "see
		// you" from the same sender stays, for a count of 1, and with noti_common set it posts a
		// notice titled with the contact's name.
		assertEquals(0, count(app, SMS));
		HostProviders.receiveSms(app, "+8613900004321", "see you");
		settle();
		assertEquals(1, count(app, SMS));
		assertEquals("Bob", shadowOf(notifications().get(0)).getContentTitle().toString());
		// The unknown-source rule is added only now. 13900007777 is not a phone contact, so its
		// message is moved and the count stays 1.
		fm.setUnkownSource(fm.generateBlockUnknownSourceFilter(2, false, true, true));
		HostProviders.receiveSms(app, "13900007777", "stranger");
		settle();
		assertEquals(1, count(app, SMS));
		List<SpcLog> logs = SpcDBHelper.fetchSpcLog();
		// The three log rows come back in arrival order, each tagged with the resource type of the
		// rule that caught it: prefix, keyword, unknown source.
		assertEquals(3, logs.size());
		assertEquals(Filter.RESOURCE_TYPE_NUMBER_CONTAINS, logs.get(0).getResourceType());
		assertEquals(Filter.RESOURCE_TYPE_SMS_KEYWORDS, logs.get(1).getResourceType());
		assertEquals(Filter.RESOURCE_TYPE_UNKOWN_SOURCE, logs.get(2).getResourceType());
		// With "spc" false, filtering is off: even the blacklisted number's message stays, raising
		// the count to 2 and adding no log row.
		DefaultPreferenceUtil.setBoolean(app, "spc", false);
		HostProviders.receiveSms(app, "13900001234", "hello");
		settle();
		assertEquals(2, count(app, SMS));
		assertEquals(3, SpcDBHelper.fetchSpcLog().size());
	}

	@Test
	public void repeatsDraftsAndSentMessages() throws Exception
	{
		// transfer_prompt is set, and the toast check at the end expects the moved-message text.
		DefaultPreferenceUtil.setBoolean(app, "transfer_prompt", true);
		boot(app);
		HostProviders.receiveSms(app, "13900001234", "hello");
		settle();
		HostProviders.receiveSms(app, "13900001234", "hello"); // a second app stores it again
		settle();
		ContentValues draft = new ContentValues();
		draft.put("address", "13900001234");
		draft.put("body", "unsent");
		// A draft to the blacklisted number is also gone from the phone afterwards. The log still
		// holds one row, so neither the duplicate nor the draft adds a log row.
		app.getContentResolver().insert(Uri.parse("content://sms/draft"), draft);
		settle();
		assertEquals(0, count(app, SMS));
		assertEquals(1, SpcDBHelper.fetchSpcLog().size());
		ContentValues sent = new ContentValues();
		sent.put("address", "13900005678");
		sent.put("body", "bye");
		// A sent message to the private contact is moved and logged as outgoing, becoming the
		// second log row.
		app.getContentResolver().insert(Uri.parse("content://sms/sent"), sent);
		settle();
		assertEquals(0, count(app, SMS));
		assertEquals(SpcLog.LOG_TYPE_OUTGOING, SpcDBHelper.fetchSpcLog().get(1).getType());
		assertEquals(app.getString(R.string.message_has_been_moved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readingInTheStockAppClearsCommonNotice() throws Exception
	{
		DefaultPreferenceUtil.setBoolean(app, "noti_common", true);
		boot(app);
		HostProviders.receiveSms(app, "13900004321", "see you");
		settle();
		assertEquals("Bob", shadowOf(notifications().get(0)).getContentTitle().toString());
		HostProviders.receiveSms(app, "13900004321", "at six");
		settle();
		// A second unread message from the same sender replaces the title with the
		// multiple-messages title.
		assertEquals(app.getString(R.string.notification_multiple_title), shadowOf(notifications().get(0)).getContentTitle().toString());
		// Deleting every row from the phone's store, as reading there does, must remove the common
		// notice once the change has been handled.
		app.getContentResolver().delete(SMS, null, null);
		settle();
		assertEquals(0, notifications().size());
		// Timer- threads are recorded before the two changes, so only threads created by them are
		// compared afterwards.
		Set<Thread> timers = threads("Timer-");
		HostProviders.receiveSms(app, "13900004321", "one");
		HostProviders.receiveSms(app, "13900004321", "two"); // two changes within 800 ms
		settle();
		Set<Thread> left = threads("Timer-");
		left.removeAll(timers);
		assertEquals(Collections.emptySet(), left); // each refresh ran and ended its own timer
	}

	@Test
	public void sentStatusMarksPrivateMessage() throws Exception
	{
		// This log row is put in the sending state, and its id goes to sendMessage so the status
		// report can find the row again.
		SpcSMSLog log = new SpcSMSLog("13900005678", 1, "hi", 1, false, -1, 0);
		log.setAsSending();
		long id = SpcDBHelper.addSpcLog(log);
		new SmsMessageSender(app).sendMessage("13900005678", "hi", id);
		// The saved intent inside the sent PendingIntent is the report the radio would broadcast
		// after sending.
		Intent status = shadowOf(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()).getSavedIntent();
		// Radio off comes first and OK second, so the same row must move to 6 and then to 5; each
		// result overwrites the last.
		for (int result : new int[] { SmsManager.RESULT_ERROR_RADIO_OFF, Activity.RESULT_OK })
		{
			// An ordered broadcast carries the result code, which is where the receiver reads the
			// send outcome.
			app.sendOrderedBroadcast(status, null, null, null, result, null, null);
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedService();
			// The receiver only starts the service. The test builds the service from the started
			// intent and runs one start command to apply the result.
			Robolectric.buildService(SmsStatusReceiverService.class, started).create().startCommand(0, 1);
			settle();
			assertEquals(result == Activity.RESULT_OK ? 5 : 6, SpcDBHelper.fetchSpcLogById(id).getType());
		}
	}

	@Test
	public void reportsArrivingTogetherKeepTheirResults() throws Exception
	{
		long[] ids = new long[2];
		Intent[] started = new Intent[2];
		int[] results = { SmsManager.RESULT_ERROR_RADIO_OFF, Activity.RESULT_OK };
		for (int i = 0; i < 2; i++)
		{
			SpcSMSLog log = new SpcSMSLog("13900005678", 1, "hi", 1, false, -1, 0);
			log.setAsSending();
			ids[i] = SpcDBHelper.addSpcLog(log);
			new SmsMessageSender(app).sendMessage("13900005678", "hi", ids[i]);
			Intent status = shadowOf(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()).getSavedIntent();
			app.sendOrderedBroadcast(status, null, null, null, results[i], null, null);
			shadowOf(Looper.getMainLooper()).idle();
			started[i] = shadowOf(app).getNextStartedService();
		}
		ServiceController<SmsStatusReceiverService> service = Robolectric.buildService(SmsStatusReceiverService.class, started[0]).create();
		// The private _serviceLooper is read by reflection so the test can pause the service's
		// worker looper; this depends on that field name.
		Field f = SmsStatusReceiverService.class.getDeclaredField("_serviceLooper");
		f.setAccessible(true);
		Looper looper = (Looper) f.get(service.get());
		shadowOf(looper).pause(); // both reports arrive before the first is handled
		service.startCommand(0, 1);
		// The second start, with id 2, arrives while the first is still queued. Each report must
		// keep its own result: the radio-off row ends at 6 and the OK row at 5.
		service.withIntent(started[1]).startCommand(0, 2);
		shadowOf(looper).unPause();
		settle();
		assertEquals(6, SpcDBHelper.fetchSpcLogById(ids[0]).getType());
		assertEquals(5, SpcDBHelper.fetchSpcLogById(ids[1]).getType());
		service.get().onStartCommand(null, 0, 3); // the system restarts the sticky service
		shadowOf(looper).idle();
		// A start with a null intent must leave the worker looper's thread running.
		assertTrue(looper.getThread().isAlive());
		service.destroy();
		// Destroying the service must end its looper thread. join waits up to two seconds before
		// the check that the thread is no longer alive.
		looper.getThread().join(2000);
		assertFalse(looper.getThread().isAlive());
	}
}
