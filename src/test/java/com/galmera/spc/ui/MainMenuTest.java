/*
 * Tests the main menu: its menu and tool grids, the badges and protection line fed by the service
 * and stored preferences, the security tips shown at start-up, and where each item leads. setUp
 * calls AppRun.host, then each test launches the menu. settle waits a fixed second and idles every
 * looper, so background tasks and the service's handling of seeded SMS and calls are done before
 * views are read. click idles the main looper after a grid click, so what it started can be read
 * from AppRun.next, ShadowDialog or the shadow's started-intent queue.
 */
package com.galmera.spc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.bg.SpcService;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.ui.setting.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.host.HostProviders;

/** The main menu, the start-up tips, and every menu and tool-box item. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest
{
	/**
	 * Used to read strings, seed providers and hold preferences; it also records the intent the
	 * tips dialog starts.
	 */
	private final Application _app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception
	{
		AppRun.host();
	}

	/** Lets the menu's background tasks and the service's work finish. */
	private static void settle() throws InterruptedException
	{
		// One second is the time allowed for work off the main thread; idling all loopers then
		// runs whatever it posted.
		Thread.sleep(1000);
		for (Looper looper : ShadowLooper.getAllLoopers())
		{
			shadowOf(looper).idle();
		}
	}

	/**
	 * Returns the grid's child at that position, which is null if the grid has fewer children.
	 */
	private static View item(Activity menu, int grid, int position)
	{
		return ((GridView) menu.findViewById(grid)).getChildAt(position);
	}

	private static void click(Activity menu, int grid, int position)
	{
		GridView view = menu.findViewById(grid);
		// The child view, its position and the position again as id are passed; idling afterwards
		// runs what the click posted.
		view.performItemClick(view.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuShowsItemsShieldBadgesAndBackground() throws Exception
	{
		Activity menu = AppRun.launch();
		settle();
		assertEquals(_app.getString(R.string.conversation), ((TextView) item(menu, R.id.grid_menu, 0).findViewById(R.id.menu_name)).getText().toString());
		// The tool grid has six items, positions 0 to 5, which the tool loop and the feedback
		// click use.
		assertEquals(6, ((GridView) menu.findViewById(R.id.tools)).getChildCount());
		TextView protecting = menu.findViewById(R.id.protecting);
		assertEquals(_app.getString(R.string.spc_protecting), protecting.getText().toString());
		// the default background "l2" is tiled
		BitmapDrawable background = (BitmapDrawable) menu.findViewById(R.id.wrapper).getBackground();
		// The default background tiles in x; after switching to l1 the tile mode is null.
		assertEquals(Shader.TileMode.REPEAT, background.getTileModeX());

		// a private contact texts and misses a call, a blacklisted number texts
		SpcDBHelper.init(_app);
		// A number with a conversation filter and a blacklisted number are each added as contacts,
		// then the service is created before the host providers deliver the SMS and the missed
		// call so it can handle them.
		FilterManager.INSTANSE.addConversation("13900001111", true, true);
		SpcContactManager.INSTANSE.addNumber("Ann", "13900001111", 1, -1);
		FilterManager.INSTANSE.addBlackList("13900002222", true, true);
		SpcContactManager.INSTANSE.addNumber("Bob", "13900002222", 0, -1);
		Robolectric.buildService(SpcService.class).create();
		HostProviders.receiveSms(_app, "13900001111", "hi");
		HostProviders.logCall(_app, "13900001111", Calls.MISSED_TYPE);
		HostProviders.receiveSms(_app, "13900002222", "spam");
		settle();
		// Settings: protection off, background "l1"
		PreferenceManager.getDefaultSharedPreferences(_app).edit().putBoolean("spc", false)
				.putString("stored_background", "l1").commit();

		// A fresh launch reads the new preferences and logs: item 0 shows the new and missed-call
		// badges, item 2 the new badge, item 1 none.
		menu = AppRun.launch();
		settle();
		assertEquals(View.VISIBLE, item(menu, R.id.grid_menu, 0).findViewById(R.id.is_new).getVisibility());
		assertEquals(View.VISIBLE, item(menu, R.id.grid_menu, 0).findViewById(R.id.missed_call).getVisibility());
		assertEquals(View.VISIBLE, item(menu, R.id.grid_menu, 2).findViewById(R.id.is_new).getVisibility());
		assertEquals(View.GONE, item(menu, R.id.grid_menu, 1).findViewById(R.id.is_new).getVisibility());
		protecting = menu.findViewById(R.id.protecting);
		// With the spc preference false the protection line reads disabled, in gray.
		assertEquals(_app.getString(R.string.spc_disabled), protecting.getText().toString());
		assertEquals(Color.GRAY, protecting.getCurrentTextColor());
		background = (BitmapDrawable) menu.findViewById(R.id.wrapper).getBackground();
		assertNull(background.getTileModeX());
	}

	/** The security tips dialog that the next launch shows, or null. */
	private AlertDialog launchTips() throws Exception
	{
		int before = ShadowDialog.getShownDialogs().size();
		AppRun.launch();
		AlertDialog tips = null;
		for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size()))
		{
			if (_app.getString(R.string.security_tips_title).equals(shadowOf((AlertDialog) d).getTitle().toString()))
			{
				tips = (AlertDialog) d;
			}
		}
		return tips;
	}

	@Test
	public void startUpTipsUntilNeverAsk() throws Exception
	{
		AlertDialog tips = launchTips();
		// The positive button starts a store search from the application rather than from the
		// menu.
		tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(_app).getNextStartedActivity();
		assertEquals("market://search?q=pname:com.galmera.security2", market.getDataString());

		// Download does not stop the tips; "never ask" does
		tips = launchTips();
		tips.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(launchTips());
	}

	@Test
	public void conversationsItemOpensListAndClosesMenu() throws Exception
	{
		Activity menu = AppRun.launch();
		click(menu, R.id.grid_menu, 0);
		assertTrue(menu.isFinishing());
		assertTrue(AppRun.next(menu) instanceof Conversation);
	}

	/**
	 * Checks that the latest dialog differs by identity from the one passed in and is showing.
	 */
	private static AlertDialog newDialog(AlertDialog before)
	{
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotSame(before, dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Depth-first search for the first view of the given type, null when none is found.
	 */
	private static View find(View view, Class<?> type)
	{
		if (type.isInstance(view))
		{
			return view;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void everyItemOpensItsScreenOrDialog() throws Exception
	{
		Activity menu = AppRun.launch();
		// Entry i-1 is what menu position i opens; the null entries, positions 2 and 5, are
		// checked separately below, and position 0 has its own test.
		Class<?>[] screens = { BlockSettingTab.class, null, Setting.class, SetBackground.class, null, About.class, GetFullVersion.class };
		for (int i = 1; i <= 7; i++)
		{
			if (screens[i - 1] != null)
			{
				click(menu, R.id.grid_menu, i);
				assertEquals(screens[i - 1], AppRun.next(menu).getClass());
			}
		}

		// block logs: label 2 in LogsTab (built by LogsTest)
		click(menu, R.id.grid_menu, 2);
		// Block logs are read from the started intent, carrying label id 2, rather than from
		// AppRun.next.
		Intent logs = shadowOf(menu).getNextStartedActivity();
		assertEquals(LogsTab.class.getName(), logs.getComponent().getClassName());
		assertEquals("label", logs.getStringExtra("condition"));
		assertEquals("2", logs.getStringExtra("id"));
		assertEquals("label", logs.getStringExtra("action"));

		// help: the page for the language, help.html when it fails to load
		AlertDialog last = (AlertDialog) ShadowDialog.getLatestDialog();
		click(menu, R.id.grid_menu, 5);
		AlertDialog help = newDialog(last);
		WebView web = (WebView) find(help.getWindow().getDecorView(), WebView.class);
		assertEquals("file:///android_asset/help-en.html", shadowOf(web).getLastLoadedUrl());
		// Reporting a load error to the WebViewClient makes it fall back to help.html; opening
		// that asset checks that it exists.
		shadowOf(web).getWebViewClient().onReceivedError(web, -1, "not found", "file:///android_asset/help-en.html");
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
		_app.getAssets().open("help.html").close();

		// Tool positions 0 and 5 are checked after the loop; position 4 must also pass
		// select_contact 1.
		Class<?>[] tools = { null, Backup.class, LabelList.class, FilterList.class, SelectSpcContacts.class };
		for (int i = 1; i < tools.length; i++)
		{
			click(menu, R.id.tools, i);
			Activity screen = AppRun.next(menu);
			assertEquals(tools[i], screen.getClass());
			if (i == 4)
			{
				assertEquals(1, screen.getIntent().getIntExtra("select_contact", 0));
			}
		}

		// tips: the English headings are set in bold
		click(menu, R.id.tools, 0);
		// Compared with help, the last dialog shown before the tips.
		AlertDialog tips = newDialog(help);
		TextView text = (TextView) find(tips.getWindow().getDecorView().findViewById(android.R.id.custom), TextView.class);
		assertTrue(text.getText().toString().startsWith("Updates:"));
		// One bold span covers the first character, the start of the Updates: heading.
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, 1, StyleSpan.class).length);

		// feedback: a mail to support with the phone's details
		click(menu, R.id.tools, 5);
		// Feedback starts a chooser wrapping a send intent with one recipient, a fixed subject and
		// a body that includes the OS version.
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("[SPC] Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("OS version: "));
	}
}
