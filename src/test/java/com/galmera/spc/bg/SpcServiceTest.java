/*
 * Tests the service starts that come from the system rather than the app, and holds the helpers
 * the other tests in this package share. newProcess and endProcess bracket a fresh app process,
 * and blacklistAndPrivate seeds the rules. boot delivers BOOT_COMPLETED and builds the service it
 * started, settle waits for background threads and drains every live looper, and count reads a
 * provider's row count. The tests cover filtering after boot without the app's screens, a single
 * service start from repeated triggers, renaming the default labels on a configuration change, and
 * upgrading a version 13 database while keeping its rows.
 */
package com.galmera.spc.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.galmera.spc.AppRun;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContact;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.host.HostProviders;

/** Boot, locale change, database upgrade: the service's own starts. */
@RunWith(RobolectricTestRunner.class)
public class SpcServiceTest
{
	private Application app;

	/** Each test is a new process, as after a reboot (AppRun.host). */
	static Application newProcess() throws Exception
	{
		AppRun.host();
		return RuntimeEnvironment.getApplication();
	}

	static void endProcess() throws Exception
	{
		AppRun.endProcess();
	}

	/** The blacklisted number 13900001234 and the private contact Ann, 13900005678. */
	static void blacklistAndPrivate(Application app)
	{
		// SpcDBHelper is initialised with app first; the rule and contact writes that follow all
		// use it.
		SpcDBHelper.init(app);
		FilterManager fm = FilterManager.INSTANSE;
		fm.addBlackList("13900001234", true, true);
		fm.addNumberBasedFilter(fm.generateConversationFiltet("13900005678", true, true));
		SpcContactManager.INSTANSE.addNumber(new SpcContact("Ann", "13900005678", 1, -1));
	}

	/** The phone boots: SpcReceiver gets BOOT_COMPLETED; the service it starts is created. */
	static SpcService boot(Application app)
	{
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered on the main looper; idling it runs the receiver, which
		// records the service start read on the next line.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SpcService.class.getName(), started.getComponent().getClassName());
		// The test does not rely on a recorded start creating the service; building it from the
		// recorded intent and calling create runs onCreate.
		return Robolectric.buildService(SpcService.class, started).create().get();
	}

	/** Lets the work the app hands to other threads (async deletes, 800 ms timers) finish. */
	static void settle() throws InterruptedException
	{
		// The fixed 1500 ms sleep is longer than the 800 ms timers, so they have fired before the
		// loopers are drained.
		Thread.sleep(1500);
		for (Looper looper : ShadowLooper.getAllLoopers())
		{
			if (looper.getThread().isAlive()) // a looper that has quit can't be idled
			{
				// Idling a background looper runs what it has queued, such as the callbacks of an
				// AsyncQueryHandler delete.
				shadowOf(looper).idle();
			}
		}
		shadowOf(Looper.getMainLooper()).idle(); // the replies the other threads posted
	}

	static int count(Application app, Uri uri)
	{
		// The provider's row count is read once, and the cursor is closed in finally.
		Cursor c = app.getContentResolver().query(uri, null, null, null, null);
		try
		{
			return c.getCount();
		}
		finally
		{
			c.close();
		}
	}

	@Before
	public void setUp() throws Exception
	{
		app = newProcess();
	}

	@After
	public void tearDown() throws Exception
	{
		endProcess();
	}

	@Test
	public void bootStartsProtectionWithoutTheApp() throws Exception
	{
		// Only the database and one blacklist entry are set up. No activity is launched, so the
		// filtering checked below depends on the boot start alone.
		SpcDBHelper.init(app);
		FilterManager.INSTANSE.addBlackList("13900001234", true, true);
		boot(app);
		HostProviders.receiveSms(app, "+86 139-0000-1234", "hello");
		settle();
		assertEquals(0, count(app, Uri.parse("content://sms")));
		List<SpcLog> logs = SpcDBHelper.fetchSpcLog();
		assertEquals(1, logs.size());
		assertEquals("13900001234", logs.get(0).getPhoneNumber());
		assertEquals("hello", logs.get(0).getContent());
		assertEquals(2L, logs.get(0).getLabelID());
		assertEquals(SpcLog.LOG_TYPE_SMS_NOT_READ, logs.get(0).getType());
	}

	@Test
	public void receivedSmsStartsProtectionOnlyOnce() throws Exception
	{
		// The broadcast carries no message; it is used only as a trigger for the service start.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		app.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SpcService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// A repeated SMS_RECEIVED and a USER_PRESENT after the service has started must not start
		// it again, so getNextStartedService returns null.
		app.sendBroadcast(sms);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void localeChangeRenamesDefaultLabels() throws Exception
	{
		SpcService service = boot(app);
		// Before the configuration change, label 1 still has the name it was given when the
		// database was created.
		assertEquals("conversation", SpcDBHelper.fetchLableById(1).getLabel());
		// A copy of the current configuration is passed to onConfigurationChanged, which rewrites
		// default labels 1 and 2 with the current locale's strings.
		service.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
		assertEquals("Private conversation", SpcDBHelper.fetchLableById(1).getLabel());
		assertEquals("Spam", SpcDBHelper.fetchLableById(2).getLabel());
	}

	@Test
	public void upgradeKeepsBlacklistLabelsAndLogs() throws Exception
	{
		// A version-13 database is built by hand under the name spc.db, so boot has to upgrade it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("spc.db"), null);
		old.execSQL("create table filters (_id INTEGER PRIMARY KEY AUTOINCREMENT,resource_id TEXT,resource_type INTEGER,action_type INTEGER,label_ID INTEGER,regex TEXT)");
		old.execSQL("create table lables (_id INTEGER PRIMARY KEY AUTOINCREMENT,label TEXT,type INTEGER)");
		old.execSQL("create table log (_id INTEGER PRIMARY KEY AUTOINCREMENT,log_type INTEGER,resource_id TEXT,resource_type INTEGER,type INTEGER,content TEXT,datetime INTEGER,lable_ID INTEGER)");
		old.execSQL("create table spc_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,popeleid INTEGER,phonenumber TEXT,name TEXT,status INTEGER,newstatus INTEGER)");
		// A user label, work, gets id 7 next to the defaults 1 and 2; the filter and the log row
		// below both refer to id 7.
		old.execSQL("insert into lables (_id,label,type) values (1,'conversation',0),(2,'spam',0),(7,'work',1)");
		old.execSQL("insert into filters (resource_id,resource_type,action_type,label_ID,regex) values ('13900001234',1,27,7,'')");
		old.execSQL("insert into log (log_type,resource_id,resource_type,type,content,datetime,lable_ID) values (1,'13900001234',1,3,'old text',5,7)");
		old.execSQL("insert into spc_contacts (popeleid,phonenumber,name,status,newstatus) values (-1,'13900001234','Ann',1,0)");
		// setVersion(13) stamps the schema version, so opening the file through the app's helper
		// runs the upgrade.
		old.setVersion(13);
		old.close();

		boot(app);
		// The work label's id is looked up by title rather than assumed to be 7. The filter and
		// the log must both point to whatever id the upgrade leaves.
		long work = SpcDBHelper.fetchLabelByTitle("work").getId();
		Filter filter = FilterManager.INSTANSE.getFilterByPhoneNumber("13900001234");
		assertEquals(work, filter.getLableId());
		assertEquals(27L, filter.getActionType());
		SpcLog log = SpcDBHelper.fetchSpcLog().get(0);
		assertEquals("old text", log.getContent());
		assertEquals(work, log.getLabelID());
		// The old log table has no download-status column; the upgraded row reads back as
		// undownloaded.
		assertEquals(SpcLog.MMS_STAUS_UNDOWNLOAD, log.getMMSDownloadStatus());
		// The contact was inserted with newstatus 0 and reads back with a new status of 1 after
		// the upgrade.
		assertEquals(1, SpcDBHelper.fetchSpcContactByNumber("13900001234").getNewStatus());
	}
}
