/*
 * Lists the stored labels from a database cursor and lets the user open a label's log, add a
 * label, clear one label's log or delete a non-default label. Each change goes through SpcDBHelper
 * or FilterManager and then requeries the same cursor, so the list redraws in place rather than
 * being rebuilt. onCreate sets up the database helper before the cursor is fetched, and later
 * actions depend on the adapter installed there. Pause and resume record and check this activity's
 * name in HistoryViewStack.
 */
package com.galmera.spc.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.galmera.spc.R;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.adapter.LabelListAdapter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.Label;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.util.DialogHelper;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.DialogAction;
import com.galmera.util.StringUtil;
import com.galmera.util.ToastUtil;

public class LabelList extends ListActivity implements AdapterView.OnItemClickListener {

	private LabelListAdapter _adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initListView so the helper is set up when the label cursor is fetched.
		SpcDBHelper.init(this);

		setContentView(R.layout.label_list);

		setTitle(R.string.labels_click_to_select);

		initListView();

		initBottomBar();

		AdMgr.initAd(this);

	}

	@Override
	protected void onResume() {
		// if last view is not label list, switch to it.
		HistoryViewStack.isBackFromOtherApp(this, this.getClass().getName());

		super.onResume();
	}

	@Override
	protected void onPause() {

		// push itself to history stack.
		HistoryViewStack.setPausedActivityName(this.getClass().getName());

		super.onPause();
	}

	private void initListView() {

		Cursor cursor = SpcDBHelper.fetchLabelsCursor();
		// The activity manages this cursor's lifecycle, so it is deactivated and closed along with
		// the activity rather than here.
		startManagingCursor(cursor);

		getListView().setOnItemClickListener(this);
		// Long-pressing a row now calls onCreateContextMenu with that row's info.
		registerForContextMenu(getListView());

		_adapter = new LabelListAdapter(this, cursor);
		setListAdapter(_adapter);

	}

	/**
	 * The id is the row id supplied by the cursor adapter, and it is sent on as text with "label"
	 * as both condition and action.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int postion,
			long id) {
		// go to the log of the selected label.
		Intent i = SpcUtil.getLogIntent(this, "label", String.valueOf(id), "label");
		startActivity(i);
	}

	private void showAddLabelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.input_label_name);

		final EditText labelNameEdit = new EditText(this);
		builder.setView(labelNameEdit);

		builder.setNeutralButton(R.string.cancel, null);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Label label = new Label();

				String labelName = labelNameEdit.getText().toString();
				// An empty name only shows a toast and nothing is saved; the dialog still closes
				// because the positive button dismisses it.
				if (StringUtil.isEmpty(labelName)) {
					ToastUtil.alertShort(LabelList.this, R.string.alert_input_label);
				} else {
					label.setLabel(labelNameEdit.getText().toString());
					// Labels added here are always non-default, so the context menu will offer
					// delete for them.
					label.setType(Label.NON_DEFAULT_LABEL);
					SpcDBHelper.addLable(label);
					requery();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Refreshes the list after an insert by requerying the adapter's cursor; this assumes the
	 * adapter set in initListView is a CursorAdapter.
	 */
	private void requery() {
		CursorAdapter adapter = (CursorAdapter) this.getListAdapter();
		adapter.getCursor().requery();
	}

	protected void clearAllLog() {
		// The clear runs only if the user confirms, then the list is refreshed.
		DialogAction action = new DialogAction() {
			@Override
			public void doAction() {
				SpcDBHelper.clearAllLog();
				refresh();
			}
		};

		String message = getString(R.string.confirm_clear_all_log);
		DialogHelper.showConfirmDialog(this, message, action);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Kept in a final local so the menu listeners still see the long-pressed row's id after
		// this method returns.
		final long labelId = info.id;
		menu.setHeaderTitle(R.string.options);

		// add clear log option
		MenuItem clearLogItem = menu.add(R.string.clear_log);
		clearLogItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				confirmClearLog(labelId);
				return true;
			}

		});

		// Default labels get only the clear-log option; they cannot be deleted from here.
		if (!SpcDBHelper.isDefaultLabel(labelId)) {
			// add delete option
			MenuItem deleteItem = menu.add(R.string.delete);
			deleteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					confirmDeleteLabel(labelId);
					return true;
				}

			});
		}
	}

	public void confirmDeleteLabel(long labelId) {
		final long tempLabelId = labelId;
		DialogAction action = new DialogAction() {
			@Override
			public void doAction() {
				FilterManager.INSTANSE.deleteLabelWithRelevantData(tempLabelId);
				refresh();
			}
		};

		// The label is loaded only to put its name into the confirmation text; nothing is deleted
		// unless the user confirms.
		Label label = SpcDBHelper.fetchLableById(tempLabelId);
		String message = StringUtil.format(getString(R.string.confirm_delete_label), label.getLabel());
		DialogHelper.showConfirmDialog(this, message, action);
	}

	public void confirmClearLog(long labelId) {
		final long tempLabelId = labelId;
		DialogAction action = new DialogAction() {
			@Override
			public void doAction() {
				FilterManager.INSTANSE.clearLogOfLabel(tempLabelId);
				refresh();
			}
		};

		// As with deletion, the name fills the message and the log is cleared only on
		// confirmation.
		Label label = SpcDBHelper.fetchLableById(tempLabelId);
		String message = StringUtil.format(getString(R.string.confirm_clear_log), label.getLabel());
		DialogHelper.showConfirmDialog(this, message, action);
	}

	/**
	 * Same effect as requery, but it reaches the cursor through the list view's adapter instead of
	 * getListAdapter.
	 */
	private void refresh() {
		CursorAdapter adapter = (CursorAdapter) this.getListView().getAdapter();
		Cursor c = adapter.getCursor();
		c.requery();
	}

	protected void initBottomBar() {
		// the add label icon
		View leftBottomButton = this.findViewById(R.id.left_bar);
		ImageView imageIcon = (ImageView) this.findViewById(R.id.left_bar_icon);
		imageIcon.setImageResource(R.drawable.add_label);
		// The left bar opens the add-label dialog and the right bar closes this screen.
		leftBottomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showAddLabelDialog();
			}
		});

		// the back icon
		View rightBottomButton = this.findViewById(R.id.right_bar);
		ImageView imageIcon2 = (ImageView) this.findViewById(R.id.right_bar_icon);
		imageIcon2.setImageResource(R.drawable.back);
		rightBottomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
