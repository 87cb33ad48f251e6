package com.galmera.spc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;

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

	/** Registers the host's providers and points the code's hosts at the vendor server. */
	public static void host() throws IOException
	{
		HostProviders.register();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(VendorServer.start()));
	}

	/** Starts the launcher activity and returns the screen it shows (itself, or the one it starts). */
	public static Activity launch() throws Exception
	{
		Activity entry = Robolectric.buildActivity(SpcEntry.class).setup().get();
		Activity next = next(entry);
		return next != null ? next : entry;
	}

	/** Creates the activity that the given one started last, or returns null if it started none. */
	public static Activity next(Activity from) throws Exception
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null)
		{
			return null;
		}
		Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(target, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
