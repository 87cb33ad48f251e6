/*
 * Robolectric tests of buying the full version through the PayPal checkout, and of the menu's
 * eighth item, Full version, which is gone once the app is registered. setUp gives the telephony
 * shadow a fixed device id, from which the registration code is made. pay and buyFullVersion are
 * public so that other tests can register. checkout clicks Buy, waits for the CheckoutButton to be
 * added, clicks it, and hands the PayPal screen's result back. await, dialogTexts and offline let
 * a test wait on worker threads, read the text of every shown dialog, and cut the network.
 */
package com.galmera.spc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.util.SpcUtil;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPalActivity;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Getting the full version through PayPal, and the licence part of the main menu (its
 * "Full version" item). The other tests reach the full version only through buyFullVersion/pay.
 */
@RunWith(RobolectricTestRunner.class)
public class GetFullVersionTest {
	public static final String IMEI = "356938035643809";

	@Before
	public void setUp() throws Exception {
		AppRun.host();
		phone();
	}

	/** The phone's IMEI, which the registration code is made from. */
	public static void phone() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
				.setDeviceId(IMEI);
	}

	@Test
	public void payPalPaymentRegistersAndDropsTheMenuItem() throws Exception {
		// Deleting the register file starts the menu unregistered, with 8 items and Full version
		// last at index 7.
		new File(SpcUtil.REGISTER_FILE).delete();
		Activity menu = AppRun.launch();
		GridView grid = (GridView) menu.findViewById(R.id.grid_menu);
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals(R.string.get_full_version, grid.getAdapter().getItem(7));
		// A null view at position 7 with id 7 is enough to open the GetFullVersion screen.
		grid.performItemClick(null, 7, 7);
		Activity screen = AppRun.next(menu);

		pay(screen);

		assertEquals("Full version for US$9.99: unlimited MMS filtering, password recovery by"
				+ " e-mail and more chat backgrounds.", text(screen, R.id.title));
		assertTrue(AdMgr.isRegister(screen));
		String code = SpcUtil.readRegisterFile();
		// The register file holds a 16-character code, which the success dialog quotes.
		assertEquals(16, code.length());
		assertTrue(dialogTexts().contains(screen.getString(R.string.buy_successful, code)));
		// the stand-in refuses addPaypalRecord: the code offers to try again
		assertTrue(dialogTexts().contains(screen.getString(R.string.submit_failed)));
		// A freshly launched menu has 7 items once the app is registered.
		assertEquals(7, ((GridView) AppRun.launch().findViewById(R.id.grid_menu)).getAdapter()
				.getCount());
	}

	@Test
	public void priceServerDownAndCancelledPaymentStayUnregistered() throws Exception {
		Activity menu = AppRun.launch();
		((GridView) menu.findViewById(R.id.grid_menu)).performItemClick(null, 7, 7);
		Activity screen = AppRun.next(menu);
		offline();

		// No payNext is queued before this checkout; it must leave the title at price_for_spc, the
		// app unregistered and the menu at 8 items.
		checkout(screen);

		assertEquals(screen.getString(R.string.price_for_spc), text(screen, R.id.title));
		assertFalse(AdMgr.isRegister(screen));
		assertEquals(8, ((GridView) AppRun.launch().findViewById(R.id.grid_menu)).getAdapter()
				.getCount());
	}

	/** Main menu › Full version › Buy › PayPal, paid. */
	public static void buyFullVersion() throws Exception {
		Activity menu = AppRun.launch();
		((GridView) menu.findViewById(R.id.grid_menu)).performItemClick(null, 7, 7);
		pay(AppRun.next(menu));
	}

	/** On GetFullVersion: Buy, then PayPal's checkout, paid; waits for the purchase record. */
	public static void pay(Activity screen) throws Exception {
		// Queues a transaction id with PayPalActivity before the checkout starts it.
		PayPalActivity.payNext("TX-4711");
		checkout(screen);
		// submit_failed is shown after the purchase-record step, so waiting for it means
		// registration has run its course.
		await(() -> dialogTexts().contains(screen.getString(R.string.submit_failed)));
	}

	private static void checkout(Activity screen) throws Exception {
		screen.findViewById(R.id.buy).performClick();
		ViewGroup layout = (ViewGroup) screen.findViewById(R.id.donate_layout);
		// The button is added later as the last child of donate_layout, so the test waits for it
		// before clicking.
		await(() -> layout.getChildAt(layout.getChildCount() - 1) instanceof CheckoutButton);
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		Activity payPal = AppRun.next(screen);
		// The PayPal screen's result code and intent are delivered back by hand, and then the main
		// looper is drained.
		shadowOf(screen).receiveResult(payPal.getIntent(), shadowOf(payPal).getResultCode(),
				shadowOf(payPal).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Points the code's hosts at a port where nothing listens. */
	public static void offline() throws Exception {
		// Port 0 binds a free port, and closing the socket leaves nothing listening there, so HTTP
		// connections through the proxy fail; only the port property is set here.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		}
	}

	/** Runs the main looper until done holds (the app's worker threads post to it). */
	public static void await(BooleanSupplier done) throws Exception {
		// Fails the test if AppRun.await reports that the condition never held.
		assertTrue(AppRun.await(done::getAsBoolean));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of all dialogs shown so far. */
	public static String dialogTexts() {
		StringBuilder texts = new StringBuilder();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			texts(dialog.getWindow().getDecorView(), texts);
		}
		return texts.toString();
	}

	/**
	 * Depth-first walk that puts each TextView's text on its own line, so contains can match a
	 * whole message.
	 */
	private static void texts(View view, StringBuilder texts) {
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
