/*
 * Tests the background screen opened from main menu item 4: choosing a built-in image, and in the
 * full version downloading more images from VendorServer into BG_DIR. open, select and confirm
 * drive the Gallery and the left bar, and menuBackground relaunches the menu to read the bitmap it
 * shows. Tests that change the server's bg.config restore it from the stored copy in a finally
 * block, so later tests see the usual config.
 */
package com.galmera.spc.ui;

import static com.galmera.spc.ui.GetFullVersionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.VendorServer;

/** Choose the main menu's background; more backgrounds are downloaded in the full version. */
@RunWith(RobolectricTestRunner.class)
public class SetBackgroundTest {
	/**
	 * Where downloaded backgrounds and the local bg.config are kept.
	 */
	private static final File BG_DIR = new File("/sdcard/.spc/bg");
	private static final String CONFIG = "/gallery/spc_bg/bg.config";

	@Before
	public void setUp() throws Exception {
		AppRun.host();
		GetFullVersionTest.phone();
	}

	@Test
	public void chosenBuiltInBackgroundShowsOnTheMenu() throws Exception {
		Activity screen = open();
		Gallery gallery = (Gallery) screen.findViewById(R.id.gallery);
		// Three built-in backgrounds before any download.
		assertEquals(3, gallery.getAdapter().getCount());

		// Gallery position 0 is drawable bg_1.
		confirm(screen, gallery, 0);

		assertTrue(screen.isFinishing());
		assertEquals(R.drawable.bg_1, shadowOf(menuBackground()).getCreatedFromResId());
	}

	@Test
	public void downloadedBackgroundsInTheFullVersion() throws Exception {
		// Deleting the local files first makes the download start from nothing.
		for (String name : new String[] { "bg.config", "r1.png", "r2.png", "r3.png" }) {
			new File(BG_DIR, name).delete();
		}
		GetFullVersionTest.buyFullVersion();
		Activity screen = open();
		Gallery gallery = (Gallery) screen.findViewById(R.id.gallery);
		select(gallery, 2);
		screen.findViewById(R.id.download_button).performClick();
		await(() -> screen.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));

		// After the download the gallery grows from 3 to 5, and position 3 is r2.png.
		assertEquals(5, gallery.getAdapter().getCount());
		assertTrue(new File(BG_DIR, "r3.png").isFile());
		confirm(screen, gallery, 3);
		assertEquals(new File(BG_DIR, "r2.png").getPath(), shadowOf(menuBackground()).getCreatedFromPath());

		// the server lists two more: offered, not yet downloaded, they are not in the gallery
		VendorServer.put(CONFIG, "5".getBytes(), "text/plain");
		try {
			Activity offered = open();
			// The first open waits for the new-backgrounds dialog; the second waits for any new
			// dialog before counting the gallery, which stays at 5.
			await(() -> GetFullVersionTest.dialogTexts().contains(offered.getString(R.string.new_backgrounds)));
			int shown = ShadowDialog.getShownDialogs().size();
			Activity again = open();
			await(() -> ShadowDialog.getShownDialogs().size() > shown);
			assertEquals(5, ((Gallery) again.findViewById(R.id.gallery)).getAdapter().getCount());
		} finally {
			restoreConfig();
		}
	}

	/** A count the app can't read in the server's bg.config is a failed download. */
	@Test
	public void unreadableCountFromTheServer() throws Exception {
		GetFullVersionTest.buyFullVersion();
		VendorServer.put(CONFIG, "none".getBytes(), "text/plain");
		try {
			Activity screen = open();
			select((Gallery) screen.findViewById(R.id.gallery), 2);
			screen.findViewById(R.id.download_button).performClick();
			await(() -> screen.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			restoreConfig();
		}
	}

	private static void restoreConfig() throws Exception {
		// Reads the stored copy relative to the working directory and puts it back on the server.
		VendorServer.put(CONFIG, Files.readAllBytes(new File("stubs/data/www" + CONFIG).toPath()), "text/plain");
	}

	@Test
	public void downloadNeedsTheFullVersionAndTheServer() throws Exception {
		Activity screen = open();
		select((Gallery) screen.findViewById(R.id.gallery), 2);
		screen.findViewById(R.id.download_button).performClick();
		// Without the full version, download shows the full-version dialog instead.
		assertTrue(GetFullVersionTest.dialogTexts().contains(screen.getString(R.string.for_full_version)));
		// "Buy now" leads into the purchase, bought here while the server can't be reached
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The network goes offline before paying, so the later download ends in the server error
		// and the download button stays visible.
		GetFullVersionTest.offline();
		GetFullVersionTest.pay(AppRun.next(screen));

		screen.findViewById(R.id.download_button).performClick();
		await(() -> screen.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.download_button).getVisibility());
	}

	/** Main menu › Background. */
	private static Activity open() throws Exception {
		Activity menu = AppRun.launch();
		((GridView) menu.findViewById(R.id.grid_menu)).performItemClick(null, 4, 4);
		return AppRun.next(menu);
	}

	private static void select(Gallery gallery, int position) {
		// After setting the selection, the gallery is measured, laid out at 480 by 100 and the
		// looper idled before any button reads it.
		gallery.setSelection(position);
		gallery.measure(0, 0);
		gallery.layout(0, 0, 480, 100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm(Activity screen, Gallery gallery, int position) {
		select(gallery, position);
		// The left bar confirms the selected background.
		screen.findViewById(R.id.left_bar).performClick();
	}

	/** The main menu's background, as a new start of the app shows it. */
	private static Bitmap menuBackground() throws Exception {
		// Waits until the wrapper's background is a BitmapDrawable, since it can be set after
		// launch returns.
		View wrapper = AppRun.launch().findViewById(R.id.wrapper);
		await(() -> wrapper.getBackground() instanceof BitmapDrawable);
		return ((BitmapDrawable) wrapper.getBackground()).getBitmap();
	}
}
