/*
 * Robolectric test of the decoy to-do list that the fake password opens. The password and
 * fake-password preferences are both switched on before launch, and "12345" is typed on the login
 * screen. The list then adds, ticks and deletes a task, and the test checks the finished flag in
 * the database. Back hands the user to SpcEntry.
 */
package com.galmera.spc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.galmera.spc.AppRun;
import com.galmera.spc.R;
import com.galmera.spc.SpcEntry;
import com.galmera.spc.db.SpcDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FakedUITest {

	/** The fake password opens the to-do list; add, tick, delete a row; Back asks to log in. */
	@Test
	public void decoyTodoList() throws Exception {
		// commit writes synchronously, so both flags are stored before the app is launched on the
		// next line.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("password", true).putBoolean("fake_password", true).commit();
		Activity login = Ui.launch();
		((EditText) login.findViewById(R.id.password)).setText("12345");
		login.findViewById(R.id.ok_button).performClick();
		ListActivity fake = (ListActivity) AppRun.next(login);

		((EditText) fake.findViewById(R.id.task_input)).setText("milk");
		fake.findViewById(R.id.task_input_btn).performClick();
		ListView list = fake.getListView();
		assertEquals("milk", Ui.row(list, 0, R.id.title));
		// Ticking the box also writes the finished flag, which the test reads back from the first
		// row of the fake to-do cursor.
		list.getChildAt(0).findViewById(R.id.list_check_box).performClick();
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.list_check_box)).isChecked());
		Cursor c = SpcDBHelper.fetchFakeTodoItemCursor();
		c.moveToFirst();
		assertTrue(SpcDBHelper.buildFakeItem(c).isFinished());
		c.close();

		// A tap on the row offers Delete, and afterwards the list has no rows.
		Ui.tap(list, 0);
		Ui.pick(fake.getString(R.string.delete));
		assertEquals(0, list.getCount());

		// Back is sent with a null KeyEvent; the screen starts SpcEntry and finishes itself.
		fake.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(SpcEntry.class.getName(), shadowOf(fake).getNextStartedActivity().getComponent().getClassName());
		assertTrue(fake.isFinishing());
	}
}
