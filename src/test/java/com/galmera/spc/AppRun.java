/*
 * Test harness shared by the suite and the start command. host() must run first in each test: it
 * resets the app's statics and sends HTTP to the stub server. launch() and next() then build
 * activities under Robolectric by following the intent each screen starts. await() polls a
 * condition while draining the main looper, so work posted back from other threads runs.
 */
package com.galmera.spc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.SmsManager;

import com.galmera.spc.data.GlobalSession;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.util.HistoryViewStack;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import stubs.host.HostProviders;
import stubs.server.VendorServer;

/**
 * Runs the app as the phone would for the tests and the start command: the host's providers
 * and the vendor server from stubs/, then the launcher activity and each screen it starts.
 */
public final class AppRun
{
	private AppRun()
	{
	}

	/**
	 * A new process: Robolectric keeps the app's static state from test to test, so the session,
	 * the open thread screen, the database handle, the caches and the SMS the phone last sent
	 * start empty again. Then registers the host's providers and points the code's hosts at the
	 * vendor server.
	 */
	public static void host() throws Exception
	{
		endProcess();
		HostProviders.register();
		// These standard Java properties send plain HTTP through a proxy at the stub's local port,
		// so requests meant for the app's hosts reach VendorServer.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(VendorServer.start()));
	}

	/** The process ends, so the tests after this one find none of its state either. */
	public static void endProcess() throws Exception
	{
		GlobalSession._isInit = false;
		GlobalSession._smsLogActivtiy = null;
		// Clears the shadow's record, so a test that asks for the last sent SMS finds none from an
		// earlier test.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		for (String name : new String[] { "_notiMgr", "_autoReplyManager" })
		{
			field(GlobalSession.class, name).set(null, null);
		}
		field(HistoryViewStack.class, "LAST_ACTIVIY_NAME").set(null, "");
		Field db = field(SpcDBHelper.class, "_db");
		// The open database is closed before the handle is set to null, so no connection outlives
		// the reset.
		if (db.get(null) != null)
		{
			((SQLiteDatabase) db.get(null)).close();
			db.set(null, null);
		}
		// New instances from the private constructors drop whatever the old singletons had cached.
		FilterManager.INSTANSE = fresh(FilterManager.class);
		SpcContactManager.INSTANSE = fresh(SpcContactManager.class);
	}

	private static Field field(Class<?> type, String name) throws Exception
	{
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static <T> T fresh(Class<T> type) throws Exception
	{
		Constructor<T> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	/** Starts the launcher activity and returns the screen it shows (itself, or the one it starts). */
	public static Activity launch() throws Exception
	{
		// setup() runs the activity through create, start and resume and makes it visible, so any
		// startActivity it does in those steps is recorded.
		Activity entry = Robolectric.buildActivity(SpcEntry.class).setup().get();
		Activity next = next(entry);
		return next != null ? next : entry;
	}

	/**
	 * Waits up to 10 s for the app's worker threads to reach done, running what they post to the
	 * main thread; returns whether done holds.
	 */
	public static boolean await(Callable<Boolean> done) throws Exception
	{
		// 500 passes of 20 ms give the 10 s bound. Each pass idles the main looper, so runnables
		// posted by worker threads run.
		for (int i = 0; i < 500 && !done.call(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A last idle and check catch a condition that becomes true during the final pass.
		shadowOf(Looper.getMainLooper()).idle();
		return done.call();
	}

	/** Creates the activity that the given one started last, or returns null if it started none. */
	public static Activity next(Activity from) throws Exception
	{
		// Robolectric removes the intent it returns, so a second call gives the next started
		// activity, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null)
		{
			return null;
		}
		Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Built with the intent, so the new activity's getIntent() carries its extras and flags.
		Activity activity = Robolectric.buildActivity(target, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
