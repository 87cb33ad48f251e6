/*
 * Stand-in for the phone's telecom service behind android.telecom.TelecomManager. Robolectric's
 * own shadow does nothing on endCall, acceptRingingCall and cancelMissedCallsNotification; this
 * one also records each call, in order, so a test sees what the app asked of the phone.
 * Use with @Config(shadows = TelecomRecorder.class); read TelecomRecorder.calls().
 */
package stubs.host;

import android.app.Application;
import android.telecom.TelecomManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.ArrayList;
import java.util.List;

@Implements(TelecomManager.class)
public class TelecomRecorder extends ShadowTelecomManager {
	private static final List<String> CALLS = new ArrayList<String>();
	/** The test's application: a new one means a new test, which starts with no calls. */
	private static Application sApplication;

	/** The names of the calls made so far in this test, e.g. [acceptRingingCall, endCall]. */
	public static synchronized List<String> calls() {
		return new ArrayList<String>(current());
	}

	private static synchronized void record(String call) {
		current().add(call);
	}

	private static List<String> current() {
		if (sApplication != RuntimeEnvironment.getApplication()) {
			sApplication = RuntimeEnvironment.getApplication();
			CALLS.clear();
		}
		return CALLS;
	}

	@Implementation
	@Override
	public boolean endCall() {
		record("endCall");
		// Always true, even with no call to end; the platform's endCall returns false when there
		// is none.
		return true;
	}

	@Implementation
	@Override
	protected void acceptRingingCall() {
		record("acceptRingingCall");
	}

	@Implementation
	@Override
	protected void cancelMissedCallsNotification() {
		record("cancelMissedCallsNotification");
	}
}
