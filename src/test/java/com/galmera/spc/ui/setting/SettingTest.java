/*
 * Opens the settings screen from the main menu and changes settings the way a user does, through
 * preference rows, their dialogs and the screens they start, then checks both the stored default
 * preference and the code that reads it: main menu, login, notifications and the SMS log adapter.
 * Each test begins with AppRun.host. The helpers tap and ok idle the main looper after their
 * click, so preference listeners have run and dialogs or activities are open before the next
 * check.
 */
package com.galmera.spc.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.adapter.SmsLogAdapter;
import com.galmera.spc.ui.IconSelector;
import com.galmera.spc.ui.PrivateConversation;
import com.galmera.spc.util.NotifierManager;
import com.galmera.util.preference.DefaultPreferenceUtil;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen, reached from the main menu. Each setting is written there into the
 * default preferences and read back by the code that uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest
{
	private Application _app;

	@Before
	public void setUp() throws Exception
	{
		AppRun.host();
		_app = RuntimeEnvironment.getApplication();
	}

	private static Setting openSetting() throws Exception
	{
		Activity menu = AppRun.launch();
		((AdapterView<?>) menu.findViewById(R.id.grid_menu)).performItemClick(null, 3, 3);
		return (Setting) AppRun.next(menu);
	}

	/** Taps the row of the preference with this key in a bound preference list. */
	private static Preference tap(ListView list, String key)
	{
		ListAdapter adapter = list.getAdapter();
		// Only rows of this list are searched, so keys inside a nested screen need screen() first;
		// the first row with the key is clicked.
		for (int i = 0; i < adapter.getCount(); i++)
		{
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey()))
			{
				// The id argument repeats the position; idling afterwards lets the preference open
				// its dialog or start its activity before the caller looks.
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return (Preference) item;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	/** Opens a nested preference screen and gives its list. */
	private static ListView screen(Setting setting, String key)
	{
		PreferenceScreen screen = (PreferenceScreen) tap(setting.getListView(), key);
		// A tapped PreferenceScreen shows its children in a Dialog, whose list has the framework
		// id android.R.id.list.
		return (ListView) screen.getDialog().findViewById(android.R.id.list);
	}

	private static void ok(AlertDialog dialog)
	{
		// Clicking the positive button and idling makes a dialog preference store its value and
		// run its change listener.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only sets the text; nothing is submitted until the caller clicks a button.
	 */
	private static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Protection off in the settings turns the main menu's shield off. */
	@Test
	public void protectionOffShowsOnTheMainMenu() throws Exception
	{
		Setting setting = openSetting();
		// spc reads as true when unset, so one tap turns it off.
		tap(setting.getListView(), "spc");
		assertFalse(DefaultPreferenceUtil.getBoolean(_app, "spc", true));
		Activity menu = AppRun.launch();
		assertEquals(menu.getString(R.string.spc_disabled), ((TextView) menu.findViewById(R.id.protecting)).getText().toString());
	}

	/**
	 * The first tick of "password" asks for a new one with "super" shown; after it, the login
	 * takes only the new password.
	 */
	@Test
	public void passwordSetOnFirstTickGuardsTheLogin() throws Exception
	{
		Setting setting = openSetting();
		Preference enable = tap(setting.getListView(), "password");
		// Before any password is chosen the summary shows the default password, "super".
		assertEquals(setting.getString(R.string.password_summary_default, "super"), enable.getSummary().toString());
		ChangePassword change = (ChangePassword) AppRun.next(setting);
		EditText current = (EditText) change.findViewById(R.id.current_password);
		assertEquals("super", current.getText().toString());
		// The current password is filled in and locked, so only the new and confirm fields are
		// typed.
		assertFalse(current.isEnabled());
		type(change, R.id.new_password, "1111");
		type(change, R.id.confirm_new_password, "1111");
		change.findViewById(R.id.ok_button).performClick();
		assertEquals(change.getString(R.string.change_password_successful), ShadowToast.getTextOfLatestToast());
		assertEquals(Setting.CHANGE_PASSWORD_SUCCESS, shadowOf(change).getResultCode());
		assertEquals("1111", DefaultPreferenceUtil.getString(_app, "change_password", null));
		// The change screen's result code is handed to setting by hand, after which setting shows
		// the set summary.
		shadowOf(setting).receiveResult(new Intent(setting, ChangePassword.class), shadowOf(change).getResultCode(), null);
		assertEquals(setting.getString(R.string.password_summary), enable.getSummary().toString());

		Activity login = AppRun.launch();
		type(login, R.id.password, "super");
		login.findViewById(R.id.ok_button).performClick();
		// The old password "super" now opens nothing; the new one opens PrivateConversation.
		assertEquals(null, AppRun.next(login));
		type(login, R.id.password, "1111");
		login.findViewById(R.id.ok_button).performClick();
		assertEquals(PrivateConversation.class, AppRun.next(login).getClass());
	}

	private static ChangePassword change(Setting setting, String key, String current, String next, String confirm) throws Exception
	{
		tap(setting.getListView(), key);
		ChangePassword change = (ChangePassword) AppRun.next(setting);
		type(change, R.id.current_password, current);
		type(change, R.id.new_password, next);
		type(change, R.id.confirm_new_password, confirm);
		// Cleared before each attempt, so the latest toast is this attempt's and not one left from
		// the row before.
		ShadowToast.reset();
		change.findViewById(R.id.ok_button).performClick();
		return change;
	}

	/**
	 * ChangePassword's rules: the current password must match, the new one must be given and
	 * confirmed, and neither password may equal the other; the new real one opens the real screens.
	 */
	@Test
	public void changePasswordRules() throws Exception
	{
		Setting setting = openSetting();
		// Each row: preference key, current, new, confirm, and the name of the string the toast
		// must show. Rows four and five refuse making either password equal the other's value:
		// "super" is the real default, "12345" the fake one.
		String[][] refused = {
				{ "change_password", "wrong", "1", "1", "current_password_error" },
				{ "change_password", "super", "", "", "new_password_empty" },
				{ "change_password", "super", "1", "2", "passwords_donot_match" },
				{ "change_fake_password", "12345", "super", "super", "can_not_the_same_password" },
				{ "change_password", "super", "12345", "12345", "can_not_the_same_password" } };
		for (String[] c : refused)
		{
			ChangePassword change = change(setting, c[0], c[1], c[2], c[3]);
			// The string id is looked up by name, and that name also serves as the failure
			// message.
			int id = change.getResources().getIdentifier(c[4], "string", change.getPackageName());
			assertEquals(c[4], change.getString(id), ShadowToast.getTextOfLatestToast());
			assertFalse(change.isFinishing());
		}
		// Read with the defaults as fallback and still equal to them: no refused attempt stored a
		// value.
		assertEquals("super", DefaultPreferenceUtil.getString(_app, "change_password", "super"));
		assertEquals("12345", DefaultPreferenceUtil.getString(_app, "change_fake_password", "12345"));

		// Accepted changes finish the screen: the fake becomes 1111 and the real one 2222, which
		// differ from each other.
		assertTrue(change(setting, "change_fake_password", "12345", "1111", "1111").isFinishing());
		assertTrue(change(setting, "change_password", "super", "2222", "2222").isFinishing());
		assertEquals("1111", DefaultPreferenceUtil.getString(_app, "change_fake_password", null));
		// Ticks both password rows before the login is tried with the new real password.
		tap(setting.getListView(), "fake_password");
		tap(setting.getListView(), "password");
		shadowOf(setting).clearNextStartedActivities();
		Activity login = AppRun.launch();
		type(login, R.id.password, "2222");
		login.findViewById(R.id.ok_button).performClick();
		assertEquals(PrivateConversation.class, AppRun.next(login).getClass());
	}

	/** Unregistered, the security e-mail is refused with the full-version note and not saved. */
	@Test
	public void securityEmailNeedsTheFullVersion() throws Exception
	{
		Setting setting = openSetting();
		EditTextPreference email = (EditTextPreference) tap(setting.getListView(), "password_security_email");
		email.getEditText().setText("me@example.com");
		ok((AlertDialog) email.getDialog());
		ViewGroup note = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The refusal is a new dialog whose content view's first child holds the full-version
		// note.
		assertEquals(setting.getString(R.string.for_full_version), ((TextView) note.getChildAt(0)).getText().toString());
		// Still the empty default: the typed address was not kept.
		assertEquals("", DefaultPreferenceUtil.getString(_app, "password_security_email", ""));
	}

	/**
	 * The blacklist channel's settings (vibrate, LED colour, icon, ringtone, title) reach its
	 * next notification.
	 */
	@Test
	public void blacklistNotificationSettingsReachTheNotification() throws Exception
	{
		Setting setting = openSetting();
		ListView bl = screen(setting, "screen_preference_bl");
		tap(bl, "bl_vibrate");
		// Item 1 of the colour list is what the notification later shows as Color.GREEN.
		tap(bl, "bl_led_color");
		AlertDialog colours = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(colours).clickOnItem(1);
		ok(colours);
		tap(bl, "bl_select_noti_icon");
		IconSelector icons = (IconSelector) AppRun.next(setting);
		((AdapterView<?>) icons.findViewById(R.id.myGrid)).performItemClick(null, 7, 7);
		icons.findViewById(R.id.ok_button).performClick();
		tap(bl, "bl_ringtone");
		Intent picker = shadowOf(setting).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// The picker never runs here; its answer is delivered directly with the chosen tone's uri.
		shadowOf(setting).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		EditTextPreference title = (EditTextPreference) tap(bl, "bl_title");
		title.getEditText().setText("Stopped");
		ok((AlertDialog) title.getDialog());

		new NotifierManager(_app).addBlackListNoti();
		// Index 0 is read as the notification addBlackListNoti has just posted.
		Notification n = shadowOf(_app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals(Color.GREEN, n.ledARGB);
		assertEquals(IconSelector._iconResId[7], n.icon);
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertEquals(tone, n.sound);
		assertEquals("Stopped", shadowOf(n).getContentTitle().toString());
		// No message was set on the blacklist screen, so the default text remains.
		assertEquals(_app.getString(R.string.default_notify_bl_msg), shadowOf(n).getContentText().toString());
	}

	/**
	 * The hang-up mode dialog preselects the stored mode; choosing "pick up, then end" warns;
	 * OK without a tap keeps the stored mode, even after a cancelled dialog chose another.
	 */
	@Test
	public void hangupModeDialogStoresTheChosenMode() throws Exception
	{
		Setting setting = openSetting();
		tap(setting.getListView(), "hangup_mode");
		AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, modes.getListView().getCheckedItemPosition());
		shadowOf(modes).clickOnItem(1);
		// Choosing item 1 opens a warning dialog at once, which becomes the latest, so OK goes to
		// the kept modes reference.
		assertEquals(setting.getString(R.string.hangup_mode_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ok(modes);
		assertEquals(1, DefaultPreferenceUtil.getInt(_app, "hangup_mode", 0));

		tap(setting.getListView(), "hangup_mode");
		modes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, modes.getListView().getCheckedItemPosition());
		// Item 0 is chosen but the dialog is cancelled, and the next dialog gets OK with no
		// choice, so mode 1 must survive both.
		shadowOf(modes).clickOnItem(0);
		modes.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		tap(setting.getListView(), "hangup_mode");
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, DefaultPreferenceUtil.getInt(_app, "hangup_mode", 0));
	}

	/** The 24-hour time format chosen in the settings shows in the SMS log rows. */
	@Test
	public void timeFormatShowsInTheSmsLog() throws Exception
	{
		Calendar at = Calendar.getInstance();
		// The month is zero-based, so MARCH gives 03 in the text; seconds keep the current time's,
		// which the minute-level text does not show.
		at.set(2020, Calendar.MARCH, 4, 15, 5);
		// Columns as SmsLogAdapter reads them, names as they stand, with one row carrying the
		// datetime set above.
		MatrixCursor logs = new MatrixCursor(new String[] { "_id", "log_type", "resource_id", "resource_type", "type", "content",
				"datetime", "lable_ID", "mms_status", "pdu_id" });
		logs.addRow(new Object[] { 1, 1, "5550199", 1, 0, "hi", at.getTimeInMillis(), 0, 0, 0 });
		Setting setting = openSetting();
		// With the default format, 15:05 shows as 03:05; startsWith allows whatever follows it.
		assertTrue(date(new SmsLogAdapter(setting, logs), setting).startsWith("2020-03-04 03:05"));

		ListPreference format = (ListPreference) tap(setting.getListView(), "time_format");
		// Item 1 of the list stores the value "24".
		shadowOf((AlertDialog) format.getDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("24", DefaultPreferenceUtil.getString(_app, "time_format", null));
		// Exactly the 24-hour text, with nothing after it.
		assertEquals("2020-03-04 15:05", date(new SmsLogAdapter(setting, logs), setting));
	}

	private static String date(SmsLogAdapter adapter, Activity activity)
	{
		// Builds row 0 with no recycled view and a throwaway ListView as parent, then reads its
		// date field.
		View row = adapter.getView(0, null, new ListView(activity));
		return ((TextView) row.findViewById(R.id.date)).getText().toString();
	}
}
