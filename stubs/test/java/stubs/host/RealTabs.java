/*
 * Stand-in for the phone's tabs (android.widget.TabHost, android.app.TabActivity and the
 * LocalActivityManager that runs each tab's activity). Robolectric's shadows of TabHost keep the
 * tabs in a list of their own: they start no tab's activity and give TabHost no TabWidget
 * (getTabWidget() returns null), and Robolectric's ActivityThread cannot start a child activity.
 * Here TabHost, its TabSpec and TabActivity run the framework's own code, as on a phone, and the
 * LocalActivityManager starts a tab's activity as Robolectric starts any activity (created,
 * started and resumed, its window not shown by itself but put in the tab's content).
 * Use with @Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class,
 * RealTabs.Manager.class}); getCurrentActivity() of the TabActivity gives the shown tab's activity.
 */
package stubs.host;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

public final class RealTabs {
	private RealTabs() {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivityGroup {
		@RealObject
		private TabActivity _real;

		@Implementation
		@Override
		protected android.app.Activity getCurrentActivity() {
			return _real.getLocalActivityManager().getCurrentActivity();
		}
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		private final Map<String, android.app.Activity> _started = new HashMap<String, android.app.Activity>();
		private android.app.Activity _current;

		/** Starts the tab's activity the first time its tag is shown; gives its window. */
		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// An id already started always gives its first activity; the platform's
			// LocalActivityManager usually destroys and restarts it when the new intent is not
			// equal to the old one.
			android.app.Activity activity = _started.get(id);
			if (activity == null) {
				Class<? extends android.app.Activity> type = Class
						.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class);
				activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null)
						.resume().get();
				_started.put(id, activity);
			}
			// The tab left stays resumed here; the platform pauses it.
			_current = activity;
			return activity.getWindow();
		}

		@Implementation
		protected android.app.Activity getCurrentActivity() {
			return _current;
		}
	}
}
