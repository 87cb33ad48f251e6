/*
 * Robolectric tests of how the app is entered. With the password preference off, launching goes
 * straight to PrivateConversation. With it on, the launcher shows a login screen where "super"
 * opens the app, and, when fake_password is on, "12345" opens FakedUI; neither password is stored
 * by these tests. Each test starts from AppRun.host(), sets preferences directly, then launches
 * and types into the login views. The entries opened from notifications pass through the same
 * login first.
 */
package com.galmera.spc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galmera.spc.ui.Conversation;
import com.galmera.spc.ui.ConversationSmsLog;
import com.galmera.spc.ui.FakedUI;
import com.galmera.spc.ui.GetFullVersion;
import com.galmera.spc.ui.LabelList;
import com.galmera.spc.ui.LogsTab;
import com.galmera.spc.ui.PrivateConversation;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** The launcher, the login screen and the entries that go through it. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest
{
	private final Context _ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception
	{
		AppRun.host();
	}

	private void pref(String key, boolean value)
	{
		// Written straight into the default preferences the app reads, before any activity is
		// built, so the launch sees it.
		PreferenceManager.getDefaultSharedPreferences(_ctx).edit().putBoolean(key, value).commit();
	}

	/** Types the password and presses OK on a login screen. */
	private static void login(Activity entry, String password)
	{
		((EditText) entry.findViewById(R.id.password)).setText(password);
		entry.findViewById(R.id.ok_button).performClick();
	}

	@Test
	public void launchShowsMenuOrLoginWhereBackDoesNothing() throws Exception
	{
		// Nothing is stored yet, so no login is shown.
		assertTrue(AppRun.launch() instanceof PrivateConversation);

		pref("password", true);
		// Preferences persist within a test, so this second launch sees the switch.
		Activity login = AppRun.launch();
		assertTrue(login instanceof SpcEntry);
		assertNotNull(login.findViewById(R.id.password));
		// Both halves of the key press are sent, since an activity may act on either; the login
		// screen must ignore both.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(login.isFinishing());
	}

	@Test
	public void rightPasswordOpensMenu() throws Exception
	{
		pref("password", true);
		Activity login = AppRun.launch();
		login(login, "super");
		assertTrue(login.isFinishing());
		assertTrue(AppRun.next(login) instanceof PrivateConversation);
	}

	@Test
	public void wrongPasswordShakesAndStays() throws Exception
	{
		pref("password", true);
		Activity login = AppRun.launch();
		login(login, "xyz");
		TextView title = login.findViewById(R.id.input_your_password);
		assertEquals(_ctx.getString(R.string.password_error), title.getText().toString());
		// A non-null animation on the field is the shake.
		assertNotNull(login.findViewById(R.id.password).getAnimation());
		assertFalse(login.isFinishing());
		assertNull(AppRun.next(login));
		// the title comes back once the shake has ended
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// idleFor moved the main looper's clock 5 s ahead, long enough for the shake's end
		// callback to restore the title.
		assertEquals(_ctx.getString(R.string.login_title), title.getText().toString());
	}

	@Test
	public void fakePasswordOpensFakedUi() throws Exception
	{
		pref("password", true);
		pref("fake_password", true);
		Activity login = AppRun.launch();
		login(login, "12345");
		assertTrue(login.isFinishing());
		Activity faked = AppRun.next(login);
		assertTrue(faked instanceof FakedUI);
		// The faked screen shows fake_app_name as its title.
		assertEquals(_ctx.getString(R.string.fake_app_name), faked.getTitle().toString());
	}

	@Test
	public void fakePasswordRules() throws Exception
	{
		// fake password turned off: 12345 is just a wrong password
		pref("password", true);
		Activity login = AppRun.launch();
		login(login, "12345");
		assertFalse(login.isFinishing());
		assertNull(AppRun.next(login));
		// the real password is checked first, even when the fake one is the same
		pref("fake_password", true);
		// The fake password is set equal to the real one, so the result shows which check wins.
		PreferenceManager.getDefaultSharedPreferences(_ctx).edit().putString("change_fake_password", "super").commit();
		login = AppRun.launch();
		login(login, "super");
		assertTrue(AppRun.next(login) instanceof PrivateConversation);
	}

	@Test
	public void returnFromOtherAppLocksAgain() throws Exception
	{
		pref("password", true);
		Activity login = AppRun.launch();
		login(login, "super");
		Activity menu = AppRun.next(login);
		// Lifecycle callbacks are driven by hand. Grid position 2 is the tool the test expects to
		// open LabelList.
		Instrumentation inst = ShadowInstrumentation.getInstrumentation();
		// Labels from the tool box: moving inside the app does not lock
		((GridView) menu.findViewById(R.id.tools)).performItemClick(null, 2, 2);
		// Pausing the menu as startActivity would shows that moving between the app's own screens
		// does not lock it.
		inst.callActivityOnPause(menu);
		Activity labels = AppRun.next(menu);
		assertTrue(labels instanceof LabelList);
		assertNull(shadowOf(labels).getNextStartedActivity());
		// Home, then back to the app
		inst.callActivityOnPause(labels);
		// With the pause above, stop, restart, start and resume are the callbacks Android runs
		// when the user goes Home and comes back.
		inst.callActivityOnStop(labels);
		inst.callActivityOnRestart(labels);
		inst.callActivityOnStart(labels);
		inst.callActivityOnResume(labels);
		// Coming back after onStop makes the screen start BackEntry, the login shown on return.
		Activity back = AppRun.next(labels);
		assertTrue(back instanceof BackEntry);
		login(back, "super");
		assertTrue(back.isFinishing());
		// After a right password BackEntry only finishes, uncovering LabelList rather than
		// starting a new screen.
		assertNull(shadowOf(back).getNextStartedActivity());
		assertFalse(labels.isFinishing());
	}

	private Activity enter(Class<? extends Entry> entry, Intent intent) throws Exception
	{
		// setClass changes and returns the given intent, so its extras reach the entry activity.
		Activity login = Robolectric.buildActivity(entry, intent.setClass(_ctx, entry)).setup().get();
		login(login, "super");
		assertTrue(login.isFinishing());
		return login;
	}

	@Test
	public void notificationEntriesOpenTheirScreensAfterLogin() throws Exception
	{
		pref("password", true);
		assertTrue(AppRun.next(enter(PcEntry.class, new Intent())) instanceof Conversation);

		Activity log = AppRun.next(enter(PcSmsEntry.class, new Intent().putExtra("number", "13900001234")));
		assertTrue(log instanceof ConversationSmsLog);
		// The entry passes its number extra on as the log screen's id extra.
		assertEquals("13900001234", log.getIntent().getStringExtra("id"));
		// Masking keeps just these two bits, so other flags on the intent do not affect the check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
				log.getIntent().getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

		// LogsTab can't be built under Robolectric (its TabHost has no tab widget): the intent is checked
		Intent logs = shadowOf(enter(BlEntry.class, new Intent())).getNextStartedActivity();
		assertEquals(LogsTab.class.getName(), logs.getComponent().getClassName());
		// BlEntry opens LogsTab filtered by label, with the id given as the string 2.
		assertEquals("label", logs.getStringExtra("condition"));
		assertEquals("2", logs.getStringExtra("id"));
		assertEquals("label", logs.getStringExtra("action"));

		Activity full = AppRun.next(enter(FullVersionEntry.class, new Intent()));
		assertTrue(full instanceof GetFullVersion);
		// FullVersionEntry sets notification to true on the intent it starts.
		assertTrue(full.getIntent().getBooleanExtra("notification", false));
	}
}
