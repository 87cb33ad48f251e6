/*
 * Registers the stand-ins for the phone's providers that Robolectric lacks (SmsProvider,
 * MmsProvider, MmsSmsProvider, CallLogProvider, ContactsProvider) for the tests and the start
 * command; the app's manifest does not name them. Each test (or the start command) calls
 * HostProviders.register() before it starts the app's parts; every test starts with empty ones.
 * The other methods make the host's events as the phone makes them.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;

public final class HostProviders {
	private HostProviders() {
	}

	public static void register() {
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(MmsProvider.class, "mms");
		Robolectric.setupContentProvider(MmsSmsProvider.class, "mms-sms");
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** An SMS arrives: the phone stores it in the inbox, unread, which notifies observers. */
	public static Uri receiveSms(Context context, String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		// Only the provider row is written: unlike a phone, no SMS_RECEIVED broadcast goes out, so
		// only ContentObservers learn of the message.
		return context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
	}

	/** A call rings: the phone tells the PhoneStateListeners registered for LISTEN_CALL_STATE. */
	public static void ring(Context context, String number) {
		shadowOf(context.getSystemService(TelephonyManager.class))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
	}

	/** A call ends: the phone logs it (CallLog.Calls.INCOMING_TYPE, OUTGOING_TYPE, MISSED_TYPE). */
	public static Uri logCall(Context context, String number, int type) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		return context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}
}
