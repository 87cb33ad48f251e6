/*
 * Posts and clears status-bar notifications for blocked-list messages, private conversations,
 * full-version prompts and ordinary SMS, and can also play only sound and vibration with no
 * notification. Each public add method reads its own preference keys for title, message, icon
 * index and LED color index, builds an Intent and hands everything to the private notify helper.
 * That helper applies the LED, vibrate and ringtone preferences and posts under a fixed id per
 * kind. The matching clear method cancels by that same id, and posting again under an id replaces
 * the earlier notification. A static cache of number-to-name lookups is shared by all instances.
 */
package com.galmera.spc.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.galmera.spc.BlEntry;
import com.galmera.spc.FullVersionEntry;
import com.galmera.spc.PcEntry;
import com.galmera.spc.PcSmsEntry;
import com.galmera.spc.R;
import com.galmera.spc.SpcEntry;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.ui.IconSelector;
import com.galmera.util.ContactHelper;
import com.galmera.util.StringUtil;
import com.galmera.util.preference.DefaultPreferenceUtil;

import java.util.HashMap;

public class NotifierManager {
	public Context _context;
	/**
	 * Ids come from String.hashCode of fixed literals, which Java specifies exactly, so the add
	 * and clear calls for a kind always use the same number.
	 */
	private static final int BLACK_LIST_ID = "blacklist".hashCode();
	private static final int PRIVATE_CONVERSATION_ID = "pc".hashCode();
	private static final int FULL_VERSION_ID = "full".hashCode();
	private static final int COMMONN_ID = "common".hashCode();
	/**
	 * Indexed by each kind's "*_led_color" preference, so a stored index must stay within 0 to 5
	 * or the lookup throws.
	 */
	private static int[] LEDCOLORS = { Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW, Color.MAGENTA, Color.CYAN };

	/**
	 * Static, so it outlives any single manager; only non-empty contact names are stored, and
	 * numbers with no contact are looked up again on every call.
	 */
	private static HashMap<String, String> _numberNamemap = new HashMap<String, String>();

	public NotifierManager(Context context) {
		_context = context;
	}

	/**
	 * The ticker and title are passed separately because the common SMS notification uses a
	 * different ticker. LEDColor is an ARGB value, and isNonSpcMsg decides whether tapping the
	 * notification dismisses it.
	 */
	private void notify(String ticker, String title, String msg, int iconResId, Intent intent, int id, String pref_key_ringtone, String pref_key_led, String pref_key_vibrate,
			String number, boolean isNonSpcMsg, int LEDColor) {
		NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		// With no notification service, nothing is posted and no error is raised.
		if (notificationManager == null)
			return;

		Notification notification = new Notification(iconResId, ticker, System.currentTimeMillis());
		// The "number" extra and the new-task flags are added only when a number is given; callers
		// that pass null get a bare Intent.
		if (!StringUtil.isEmpty(number)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("number", number);
		}

		// FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent. Matching ignores extras,
		// so without this flag a repeat post could still carry the previous "number" extra.
		PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(_context, title, msg, contentIntent);

		if (isNonSpcMsg) {
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}

		// LEDs default to on and blink 500 ms on, 2000 ms off.
		if (DefaultPreferenceUtil.getBoolean(_context, pref_key_led, true)) {
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.ledARGB = LEDColor;
			notification.ledOnMS = 500;
			notification.ledOffMS = 2000;
		}

		if (DefaultPreferenceUtil.getBoolean(_context, pref_key_vibrate, false)) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		String ringtoneStr = DefaultPreferenceUtil.getString(_context, pref_key_ringtone, null);

		// A missing or empty ringtone preference leaves the notification silent.
		notification.sound = TextUtils.isEmpty(ringtoneStr) ? null : Uri.parse(ringtoneStr);

		notificationManager.notify(id, notification);
	}

	public void addBlackListNoti() {
		String title = DefaultPreferenceUtil.getString(_context, "bl_title", _context.getString(R.string.default_notify_bl_title));
		String msg = DefaultPreferenceUtil.getString(_context, "bl_msg", _context.getString(R.string.default_notify_bl_msg));
		int selectIndex = DefaultPreferenceUtil.getInt(_context, "bl_select_noti_icon", 0);

		Intent intent = new Intent(_context, BlEntry.class);

		int colorIndex = DefaultPreferenceUtil.getInt(_context, "bl_led_color", 0);
		// The title doubles as the ticker text, and no number is passed, so BlEntry opens without
		// extras.
		notify(title, title, msg, IconSelector._iconResId[selectIndex], intent, BLACK_LIST_ID, "bl_ringtone", "bl_led",
				"bl_vibrate", null, false, LEDCOLORS[colorIndex]);

	}

	public void addPrivateConversationNoti(String number) {
		String title = DefaultPreferenceUtil.getString(_context, "pc_title", _context.getString(R.string.default_notify_pc_title));
		String msg = DefaultPreferenceUtil.getString(_context, "pc_msg", _context.getString(R.string.default_notify_pc_msg));
		int selectIndex = DefaultPreferenceUtil.getInt(_context, "pc_select_noti_icon", 0);
		int unread = SpcDBHelper.getConversationNewSMSLogCount();
		// An empty number opens SpcEntry. Otherwise two or more unread conversation messages open
		// PcEntry and a single one opens PcSmsEntry; for example, number "555" with unread 3 goes
		// to PcEntry.
		Intent intent = new Intent(_context, StringUtil.isEmpty(number) ? SpcEntry.class : (unread > 1 ? PcEntry.class : PcSmsEntry.class));

		int colorIndex = DefaultPreferenceUtil.getInt(_context, "pc_led_color", 0);
		notify(title, title, msg, IconSelector._iconResId[selectIndex], intent, PRIVATE_CONVERSATION_ID, "pc_ringtone", "pc_led",
				"pc_vibrate", number, false, LEDCOLORS[colorIndex]);

	}

	/**
	 * Plays only the private-conversation sound and vibration; nothing is posted to the status
	 * bar.
	 */
	public void privateConversationNoti() {
		soundVibrateNoti("pc_vibrate", "pc_ringtone");
	}

	public void blackListNoti() {
		soundVibrateNoti("bl_vibrate", "bl_ringtone");
	}

	private void soundVibrateNoti(String vibratePrefKey, String ringtonePrefKey) {
		boolean needVibrate = DefaultPreferenceUtil.getBoolean(_context, vibratePrefKey, false);
		if (needVibrate) {
			Vibrator vibrator = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
			// Starts at once and buzzes 300 ms, pauses 150 ms, then buzzes 300 ms again; the
			// repeat index -1 plays it a single time.
			long[] pattern = { 0, 300, 150, 300, 150, 0 };
			vibrator.vibrate(pattern, -1);
		}

		String ringtoneStr = DefaultPreferenceUtil.getString(_context, ringtonePrefKey, null);
		Uri soundUrl = TextUtils.isEmpty(ringtoneStr) ? null : Uri.parse(ringtoneStr);

		if (soundUrl != null) {
			try {
				MediaPlayer mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(_context, soundUrl);
				mediaPlayer.prepare();
				// The player is released once the ringtone has played.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayer.start();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Shares the private-conversation title, message, icon, LED and sound preferences but posts
	 * under its own id, so both notifications can be shown at once.
	 */
	public void addFullVersionNoti(String number) {
		String title = DefaultPreferenceUtil.getString(_context, "pc_title", _context.getString(R.string.default_notify_pc_title));
		String msg = DefaultPreferenceUtil.getString(_context, "pc_msg", _context.getString(R.string.default_notify_pc_msg));
		int selectIndex = DefaultPreferenceUtil.getInt(_context, "pc_select_noti_icon", 0);
		Intent intent = new Intent(_context, FullVersionEntry.class);

		int colorIndex = DefaultPreferenceUtil.getInt(_context, "pc_led_color", 0);
		notify(title, title, msg, IconSelector._iconResId[selectIndex], intent, FULL_VERSION_ID, "pc_ringtone", "pc_led",
				"pc_vibrate", number, false, LEDCOLORS[colorIndex]);

	}

	private void clearNoti(int id) {
		NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(id);
		}
	}

	public void clearBlackListNoti() {
		clearNoti(BLACK_LIST_ID);
	}

	public void clearPrivateConversationNoti() {
		clearNoti(PRIVATE_CONVERSATION_ID);
	}

	public void clearFullVerionNoti() {
		clearNoti(FULL_VERSION_ID);
	}

	/**
	 * Returns the cached name if there is one, otherwise asks ContactHelper. A non-empty result is
	 * cached and returned; an empty result makes the method return the number itself without
	 * caching it.
	 */
	public static String getNameByNumber(Context ctx, String number) {
		String name = _numberNamemap.get(number);
		if (name == null) {
			name = ContactHelper.getContactInstance().getNameByNumber(ctx, number);
			if (!"".equals(name)) {
				_numberNamemap.put(number, name);
			} else {
				name = number;
			}
		}
		return name;
	}

	public void addCommonNoti(String number, String body) {
		// The common SMS notification is off unless "noti_common" has been enabled.
		boolean enableCommonNoti = DefaultPreferenceUtil.getBoolean(_context, "noti_common", false);
		if (enableCommonNoti) {
			String title = getNameByNumber(_context, number);
			CharSequence ticker = StringUtil.buildTickerMessage(title, "", body);
			int selectIndex = DefaultPreferenceUtil.getInt(_context, "common_select_noti_icon", 0);

			Intent appIntent = new Intent(Intent.ACTION_MAIN, Uri.withAppendedPath(Uri.parse("content://mms-sms/"), "conversations"));
			appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			appIntent.setAction(Intent.ACTION_MAIN);
			appIntent.setType("vnd.android-dir/mms-sms");

			// The count covers every unread message in the system SMS store. Above one, the title
			// and text switch to a summary, for example four unread gives notification_multiple
			// formatted with 4, while the ticker still shows the single incoming body.
			int unread = SmsUtil.getUnreadNumber(_context.getContentResolver());
			String msg = body;
			if (unread > 1) {
				title = _context.getString(R.string.notification_multiple_title);
				msg = _context.getString(R.string.notification_multiple, unread);
			}

			int colorIndex = DefaultPreferenceUtil.getInt(_context, "common_led_color", 0);
			// The last flag marks this as auto-cancel, and the null number means the messaging
			// intent gets no extra.
			notify(ticker.toString(), title, msg, IconSelector._iconResId[selectIndex], appIntent, COMMONN_ID, "noti_common_ringtone",
					"noti_common_led", "noti_common_vibrate", null, true, LEDCOLORS[colorIndex]);
		}
	}

	public void clearCommonNoti() {
		clearNoti(COMMONN_ID);
	}
}
