/*
 * Tests the register screen, reached from main menu item 7 and then the full-version screen's
 * register button. setUp removes the register file and prepares the phone through
 * GetFullVersionTest.phone before opening the screen. submit spreads a code over the four fields,
 * submits it and returns the toast it ends with. The tests check that refused, empty, short and
 * unsent codes all leave AdMgr reporting the app unregistered.
 */
package com.galmera.spc.ui;

import static com.galmera.spc.ui.GetFullVersionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.util.SpcUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register with a 16-character code; the licence server stand-in refuses every code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private Activity _register;

	@Before
	public void setUp() throws Exception {
		AppRun.host();
		GetFullVersionTest.phone();
		// Removed before launch so no earlier register file is present.
		new File(SpcUtil.REGISTER_FILE).delete();
		Activity menu = AppRun.launch();
		((GridView) menu.findViewById(R.id.grid_menu)).performItemClick(null, 7, 7);
		Activity fullVersion = AppRun.next(menu);
		fullVersion.findViewById(R.id.register).performClick();
		_register = AppRun.next(fullVersion);
	}

	@Test
	public void refusedCodeLeavesTheAppUnregistered() throws Exception {
		// The screen shows the IMEI that GetFullVersionTest.phone set up.
		assertEquals("IMEI: " + GetFullVersionTest.IMEI, GetFullVersionTest.text(_register, R.id.imei));

		assertEquals(_register.getString(R.string.register_code_not_match), submit("ABCD1234EFGH5678"));
		assertFalse(_register.isFinishing());
		assertFalse(AdMgr.isRegister(_register));
	}

	@Test
	public void emptyShortAndUnsentCodes() throws Exception {
		GetFullVersionTest.offline();
		assertEquals(_register.getString(R.string.register_code_empty), submit(" "));
		// checked before any network use, so no network error
		assertEquals(_register.getString(R.string.register_code_not_match), submit("ABCD1234EFGH567"));
		// The full 16-character code needs the network, so offline it ends in the network error
		// toast.
		assertEquals(_register.getString(R.string.network_error), submit("ABCD1234EFGH5678"));
		assertFalse(AdMgr.isRegister(_register));
	}

	/** Types the code into the four fields, submits, and returns the toast it ends with. */
	private String submit(String code) throws Exception {
		int[] fields = { R.id.register_code1, R.id.register_code2, R.id.register_code3, R.id.register_code4 };
		// Field i gets characters 4i to 4i+4, clamped to the code's length: a 15-character code
		// leaves 3 characters in the last field, and a single space fills the first field and
		// leaves the rest empty.
		for (int i = 0; i < 4; i++) {
			((EditText) _register.findViewById(fields[i])).setText(
					code.substring(Math.min(code.length(), 4 * i), Math.min(code.length(), 4 * i + 4)));
		}
		// Clearing the toasts first lets the wait below see only this submit's toast.
		ShadowToast.reset();
		_register.findViewById(R.id.submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
