/*
 * Opens About from the main grid. It checks the title, the five-product list and the second
 * product's title. A tap on that product must start a market search for its package, and OK must
 * finish the screen.
 */
package com.galmera.spc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About lists the maker's other apps; a tap opens the market on the app. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Test
	public void listsTheProductsAndOpensTheMarket() throws Exception {
		AppRun.host();
		Activity menu = AppRun.launch();
		((GridView) menu.findViewById(R.id.grid_menu)).performItemClick(null, 6, 6);
		Activity about = AppRun.next(menu);

		assertEquals(about.getString(R.string.app_name) + " " + about.getString(R.string.version),
				about.getTitle().toString());
		ListView list = (ListView) about.findViewById(R.id.product_list_view);
		assertEquals(5, list.getAdapter().getCount());
		// getView is called on the adapter directly, so row 1 is checked without laying out the
		// list.
		TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.product_title);
		assertEquals(about.getString(R.string.scf_title), title.getText().toString());

		list.performItemClick(null, 1, 1);
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The intent's data has to be a market search URI for the package of the tapped product.
		assertEquals("market://search?q=pname:" + about.getString(R.string.scf_package),
				market.getDataString());
		about.findViewById(R.id.ok).performClick();
		assertTrue(about.isFinishing());
	}
}
