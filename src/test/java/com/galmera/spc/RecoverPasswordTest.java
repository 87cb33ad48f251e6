/*
 * Tests the login screen's recover-password flow against VendorServer. setUp gives a fresh process
 * and a prepared phone. loginWithEmail stores the password switch and a security address.
 * recover() confirms the dialog and waits for the toast the background request ends with. The mail
 * is then read back from the files VendorServer writes.
 */
package com.galmera.spc;

import static com.galmera.spc.ui.GetFullVersionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galmera.spc.ui.GetFullVersionTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.VendorServer;

/** The login screen's "recover password" mails both passwords, in the full version only. */
@RunWith(RobolectricTestRunner.class)
public class RecoverPasswordTest {
	/**
	 * nanoTime makes the address unique, so mail files that other tests left in the shared mail
	 * directory are never picked up.
	 */
	private final String _email = "owner" + System.nanoTime() + "@mail.example";

	@Before
	public void setUp() throws Exception {
		AppRun.host();
		GetFullVersionTest.phone();
	}

	@Test
	public void fullVersionMailsThePasswords() throws Exception {
		GetFullVersionTest.buyFullVersion();
		Activity login = loginWithEmail();

		assertEquals(login.getString(R.string.sned_password_success), recover(login));
		// The mail file holds a To line, a blank line and both passwords, including the fake one
		// even though fake_password is not switched on here.
		assertEquals("To: " + _email + "\n\npassword:super\nfake password:12345\n", mail());

		GetFullVersionTest.offline();
		assertEquals(login.getString(R.string.network_error), recover(login));
	}

	@Test
	public void unregisteredAppOnlyShowsTheFullVersionNote() throws Exception {
		Activity login = loginWithEmail();
		confirmRecover(login);
		assertTrue(GetFullVersionTest.dialogTexts().contains(login.getString(R.string.for_full_version)));
		// The pause gives any background work time to post a toast before the test checks that
		// none came.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(mail());
	}

	/** The user's settings: a password and a security e-mail; the app starts at the login. */
	private Activity loginWithEmail() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("password", true).putString("password_security_email", _email).commit();
		return AppRun.launch();
	}

	private static void confirmRecover(Activity login) {
		// Reset first, so the await below sees only this attempt's toast; otherwise the second
		// recover would return the first one's text at once.
		ShadowToast.reset();
		login.findViewById(R.id.recover_password).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Recover password › OK; returns the toast it ends with. */
	private static String recover(Activity login) throws Exception {
		confirmRecover(login);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The mail the server stand-in wrote for this test's address, or null. */
	private String mail() throws Exception {
		File[] mails = VendorServer.mailDir().listFiles();
		// listFiles returns null when the directory is missing or unreadable.
		for (File mail : mails == null ? new File[0] : mails) {
			String text = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
			// The newline after the address keeps a longer address that begins with this one from
			// matching.
			if (text.startsWith("To: " + _email + "\n")) {
				return text;
			}
		}
		return null;
	}
}
