/*
 * Shows a simple to-do list read from SpcDBHelper's fake to-do table. The input field adds an
 * item, and tapping a row opens a context menu whose entry deletes that row. Both changes write
 * through SpcDBHelper and then requery the cursor held by the adapter, so the list redraws from
 * the database. The back key starts SpcEntry and finishes this screen instead of running the
 * default back handling.
 */
package com.galmera.spc.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.galmera.spc.R;
import com.galmera.spc.SpcEntry;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.adapter.FakedUIAdapter;
import com.galmera.spc.db.FakeTodoItem;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.util.HistoryViewStack;

public class FakedUI extends ListActivity {

	private Button _taskButton;
	private EditText _taskEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.fake_app_name);
		setContentView(R.layout.fake_ui);
		initViews();
		initListView();
		AdMgr.initAd(this);
	}

	@Override
	protected void onResume() {
		// onPause stores this class name, which is passed here to HistoryViewStack to check for a
		// return from another app.
		HistoryViewStack.isBackFromOtherApp(this, FakedUI.this.getClass().getName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		HistoryViewStack.setPausedActivityName(FakedUI.this.getClass().getName());
		super.onPause();
	}

	private void initListView() {
		registerForContextMenu(getListView());
		getListView().setTextFilterEnabled(true);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A plain tap opens the same context menu as a long press, since the list is
				// registered for it above.
				openContextMenu(view);
			}
		});
		Cursor c = SpcDBHelper.fetchFakeTodoItemCursor();
		// The activity manages this cursor across its lifecycle. The adapter reads this same
		// cursor, which refresh requeries after each change.
		startManagingCursor(c);
		FakedUIAdapter adapter = new FakedUIAdapter(this, c);
		setListAdapter(adapter);
	}

	private void initViews() {
		_taskEditText = (EditText) findViewById(R.id.task_input);
		_taskButton = (Button) findViewById(R.id.task_input_btn);
		_taskButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String task = _taskEditText.getText().toString();
				// An id of -1L is passed for the new item, and the text is stored as typed, even
				// when empty.
				FakeTodoItem item = new FakeTodoItem(-1L, task, false);
				SpcDBHelper.addfakeItem(item);
				_taskEditText.setText("");
				refresh();
			}
		});
	}

	private void refresh() {
		FakedUIAdapter adapter = (FakedUIAdapter) (getListView().getAdapter());
		Cursor c = adapter.getCursor();
		// Reruns the query on the existing cursor, so the adapter shows the new rows without being
		// replaced.
		c.requery();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		FakedUIAdapter adapter = (FakedUIAdapter) (getListView().getAdapter());
		// The cursor returned for the pressed position is read into an item at once, and that item
		// is kept final for the delete click.
		Cursor cursor = (Cursor) adapter.getItem(info.position);
		final FakeTodoItem fakeItem = SpcDBHelper.buildFakeItem(cursor);

		// The entry deletes the pressed to-do by its id, then refreshes the list.
		MenuItem editItem = menu.add(R.string.delete);
		editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				SpcDBHelper.deleteFakeItem(fakeItem.getId());
				refresh();
				return true;
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the default back handling does not run. Other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final Intent i = new Intent(FakedUI.this, SpcEntry.class);
			startActivity(i);
			finish();

			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
