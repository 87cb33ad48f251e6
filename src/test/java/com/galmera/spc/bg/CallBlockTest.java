/*
 * Robolectric tests of the background call handling. setUp builds a new process through
 * SpcServiceTest with a blacklist and a private contact. Each test boots the service, then feeds
 * events through HostProviders: a ringing call or a new call-log row. TelecomRecorder, installed
 * as a shadow, records in order the telephony calls the app makes. settle() lets delayed work
 * finish before the call log, the app's own log table, notifications and the last SMS are checked.
 * The tests treat 13900001234 as blacklisted and 13900005678 as the private contact.
 */
package com.galmera.spc.bg;

import static com.galmera.spc.bg.SpcServiceTest.boot;
import static com.galmera.spc.bg.SpcServiceTest.count;
import static com.galmera.spc.bg.SpcServiceTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.CallLog.Calls;
import android.telephony.SmsManager;

import com.galmera.spc.BlEntry;
import com.galmera.spc.PcSmsEntry;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;
import com.galmera.util.ContactHelper;
import com.galmera.util.preference.DefaultPreferenceUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.host.HostProviders;
import stubs.host.TelecomRecorder;

/** A call ringing, a call arriving in the call log. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TelecomRecorder.class)
public class CallBlockTest
{
	private Application app;

	@Before
	public void setUp() throws Exception
	{
		app = SpcServiceTest.newProcess();
		SpcServiceTest.blacklistAndPrivate(app);
	}

	@After
	public void tearDown() throws Exception
	{
		// Ends the process, so the next test finds none of this one's state.
		SpcServiceTest.endProcess();
	}

	private Notification onlyNotification()
	{
		List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void ringingBlacklistedCallEndsPerHangUpMode() throws Exception
	{
		boot(app);
		// The formatted number still counts as blacklisted. Stripped of separators it is
		// +8613900001234, whose last eight characters, 00001234, equal those of 13900001234. The
		// hang-up mode is not set yet, and the call is just ended.
		HostProviders.ring(app, "+86 139-0000-1234");
		assertEquals(Arrays.asList("endCall"), TelecomRecorder.calls());
		DefaultPreferenceUtil.setInt(app, "hangup_mode", 1);
		// In hang-up mode 1 the call is answered first, and it is ended only once the delayed work
		// runs in settle().
		HostProviders.ring(app, "13900001234");
		assertEquals(Arrays.asList("endCall", "acceptRingingCall"), TelecomRecorder.calls());
		settle();
		assertEquals(Arrays.asList("endCall", "acceptRingingCall", "endCall"), TelecomRecorder.calls());
		HostProviders.ring(app, "13900001234");
		HostProviders.ring(app, "13900001234"); // a waiting call rings within the 800 ms
		settle();
		assertEquals(Arrays.asList("endCall", "acceptRingingCall", "endCall", "acceptRingingCall", "acceptRingingCall", "endCall", "endCall"), TelecomRecorder.calls());
	}

	@Test
	public void ringingFollowsFilterOrderAndProtectionSwitch() throws Exception
	{
		FilterManager fm = FilterManager.INSTANSE;
		ContactHelper.getContactInstance().addContact(app, "Bob", "139 0000 4321");
		boot(app);
		HostProviders.ring(app, "13900005678"); // private contact: calls are moved, never rejected
		// No filter covers this number yet, so it rings through.
		HostProviders.ring(app, "4001234567");
		assertEquals(Collections.emptyList(), TelecomRecorder.calls());
		fm.setNumberContains(fm.generateNumberStartWith(2, true, false, false, new HashSet<String>(Arrays.asList("400"))));
		HostProviders.ring(app, "4001234567");
		// With the starts-with filter for 400 in place, only the first of these two calls is
		// ended.
		HostProviders.ring(app, "13900009999");
		assertEquals(Arrays.asList("endCall"), TelecomRecorder.calls());
		// From here a number outside the contacts is ended too. Bob's number was stored as 139
		// 0000 4321 and rings as +8613900004321, yet it still matches and is let through.
		fm.setUnkownSource(fm.generateBlockUnknownSourceFilter(2, true, false, false));
		HostProviders.ring(app, "+8613900004321"); // Bob is in the phone's contacts
		HostProviders.ring(app, "13900009999");
		assertEquals(Arrays.asList("endCall", "endCall"), TelecomRecorder.calls());
		DefaultPreferenceUtil.setBoolean(app, "spc", false);
		HostProviders.ring(app, "13900001234");
		// With the spc switch off even a blacklisted number is left alone, so the list stays at
		// two.
		assertEquals(2, TelecomRecorder.calls().size());
	}

	@Test
	public void missedBlacklistedCallIsMovedNotifiedAndAnswered() throws Exception
	{
		// These preferences turn on the blacklist notification, with its title and text, and an
		// automatic SMS reply.
		DefaultPreferenceUtil.setBoolean(app, "noti_bl", true);
		DefaultPreferenceUtil.setString(app, "bl_title", "Blocked call");
		DefaultPreferenceUtil.setString(app, "bl_msg", "from the blacklist");
		DefaultPreferenceUtil.setBoolean(app, "auto_reply", true);
		DefaultPreferenceUtil.setString(app, "auto_reply_msg", "busy");
		boot(app);
		HostProviders.logCall(app, "+86 139-0000-1234", Calls.MISSED_TYPE);
		settle();
		// The missed call is removed from the phone's call log and kept in the app's log instead,
		// its number stored without the +86 and the separators.
		assertEquals(0, count(app, Calls.CONTENT_URI));
		SpcLog log = SpcDBHelper.fetchSpcLog().get(0);
		assertEquals(SpcLog.LOG_TYPE_CALL, log.getLogType());
		assertEquals(SpcLog.LOG_TYPE_CALL_NOT_READ, log.getType());
		assertEquals("13900001234", log.getPhoneNumber());
		assertEquals(2L, log.getLabelID());
		assertEquals(Arrays.asList("cancelMissedCallsNotification", "cancelMissedCallsNotification"), TelecomRecorder.calls());
		Notification n = onlyNotification();
		assertEquals("Blocked call", shadowOf(n).getContentTitle().toString());
		assertEquals("from the blacklist", shadowOf(n).getContentText().toString());
		// Tapping the notification opens BlEntry, the login-guarded entry that leads to LogsTab.
		assertEquals(BlEntry.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The automatic reply goes to the stored number, with the text from auto_reply_msg.
		assertEquals("13900001234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("busy", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void privateContactsMissedCallShowsPrivateNotification() throws Exception
	{
		DefaultPreferenceUtil.setBoolean(app, "noti_pc", true);
		DefaultPreferenceUtil.setString(app, "pc_title", "Note");
		boot(app);
		HostProviders.logCall(app, "+8613900005678", Calls.MISSED_TYPE);
		settle();
		assertEquals(0, count(app, Calls.CONTENT_URI));
		// Label 1 marks the private contact's entry, where the blacklisted call got 2.
		assertEquals(1L, SpcDBHelper.fetchSpcLog().get(0).getLabelID());
		assertTrue(SpcDBHelper.isConversationHasNewCallLog());
		Notification n = onlyNotification();
		assertEquals("Note", shadowOf(n).getContentTitle().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// The notification opens PcSmsEntry with the normalised number, which after login leads to
		// that number's SMS log.
		assertEquals(PcSmsEntry.class.getName(), open.getComponent().getClassName());
		assertEquals("13900005678", open.getStringExtra("number"));
	}

	@Test
	public void callLogRowIsHandledOnce() throws Exception
	{
		FilterManager fm = FilterManager.INSTANSE;
		// This filter moves calls from unknown sources into the app's log rather than ending them.
		fm.setUnkownSource(fm.generateMoveUnkownSourceFilter(2, true, false, false));
		boot(app);
		HostProviders.logCall(app, "13900007777", Calls.MISSED_TYPE); // moved, kept in the call log
		HostProviders.logCall(app, "13900001234", Calls.MISSED_TYPE); // moved and cleared: a later change
		settle();
		// Only the row for 13900007777 is left. The two log entries show that the first row was
		// not moved again when the second row changed the call log.
		assertEquals(1, count(app, Calls.CONTENT_URI));
		assertEquals(2, SpcDBHelper.fetchSpcLog().size());
	}

	@Test
	public void callLogRulesByDirectionSourceAndSwitch() throws Exception
	{
		FilterManager fm = FilterManager.INSTANSE;
		DefaultPreferenceUtil.setBoolean(app, "noti_pc", true);
		DefaultPreferenceUtil.setBoolean(app, "auto_reply", true);
		ContactHelper.getContactInstance().addContact(app, "Bob", "13900004321");
		fm.setUnkownSource(fm.generateMoveUnkownSourceFilter(2, true, false, true));
		boot(app);
		HostProviders.logCall(app, "13900001234", Calls.OUTGOING_TYPE); // moved, nobody told
		HostProviders.logCall(app, "13900005678", Calls.INCOMING_TYPE); // answered: no notice
		HostProviders.logCall(app, "13900004321", Calls.INCOMING_TYPE); // a contact: stays
		settle();
		// Only Bob's row stays in the call log.
		assertEquals(1, count(app, Calls.CONTENT_URI));
		List<SpcLog> logs = SpcDBHelper.fetchSpcLog();
		assertEquals(2, logs.size());
		assertEquals(SpcLog.LOG_TYPE_OUTGOING, logs.get(0).getType());
		assertEquals(SpcLog.LOG_TYPE_INCOMING, logs.get(1).getType());
		// Neither the outgoing nor the answered call raises a notification or an automatic reply,
		// although both are switched on.
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		HostProviders.logCall(app, "13900007777", Calls.MISSED_TYPE); // unknown source
		settle();
		assertEquals(1, count(app, Calls.CONTENT_URI));
		// The moved unknown-source call also stays in the call log, and its entry records that it
		// matched the unknown-source rule.
		assertEquals(Filter.RESOURCE_TYPE_UNKOWN_SOURCE, SpcDBHelper.fetchSpcLog().get(2).getResourceType());
		DefaultPreferenceUtil.setBoolean(app, "spc", false);
		HostProviders.logCall(app, "13900001234", Calls.MISSED_TYPE);
		// With spc off the new row stays in the call log and no entry is added.
		assertEquals(2, count(app, Calls.CONTENT_URI));
		assertEquals(3, SpcDBHelper.fetchSpcLog().size());
	}
}
