/*
 * Shows the stored labels in a list and lets the user either pick one or create a new one. Either
 * way, the chosen label's id is saved through SpcUtil.setCurrentSelectedLabelId and the screen
 * closes. The list is backed by an activity-managed cursor from SpcDBHelper. Creating a label goes
 * through a text dialog that inserts a non-default label, requeries the list cursor, then selects
 * the new row id.
 */
package com.galmera.spc.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;

import com.galmera.spc.R;
import com.galmera.spc.adapter.LabelListAdapter;
import com.galmera.spc.db.Label;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.SpcUtil;

public class SelectLabel extends ListActivity
		implements AdapterView.OnItemClickListener {

	private LabelListAdapter _adapter;
	private Button _addLabelButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SpcDBHelper is initialised before initListView, which fetches the label cursor through
		// it.
		SpcDBHelper.init(this);
		setContentView(R.layout.select_label);
		setTitle(R.string.labels);
		initListView();
		initButton();
	}

	@Override
	protected void onResume() {
		// Paired with onPause: the paused activity's class name is recorded there and checked here
		// on return.
		HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		HistoryViewStack.setPausedActivityName(getClass().getName());
		super.onPause();
	}
	private void initListView() {
		Cursor cursor = SpcDBHelper.fetchLabelsCursor();
		// Managed by the activity, so the cursor follows the activity lifecycle instead of being
		// closed here.
		startManagingCursor(cursor);
		getListView().setOnItemClickListener(this);
		_adapter = new LabelListAdapter(this, cursor, true);
		setListAdapter(_adapter);
	}
	
	private void initButton() {
		_addLabelButton = (Button) findViewById(R.id.add_label);
		_addLabelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddLabelDialog();
			}});
	}
	
	private void showAddLabelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.input_label_name);
    	final EditText labelNameEdit = new EditText(this);
    	builder.setView(labelNameEdit);
    	// The button labelled cancel has no listener, so pressing it only dismisses the dialog.
    	builder.setPositiveButton(R.string.cancel, null);
    	builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			Label label = new Label();
    			label.setLabel(labelNameEdit.getText().toString());
    			label.setType(Label.NON_DEFAULT_LABEL);
				// The text is stored as typed. The returned row id is used below as the new
				// current selection.
				long id = SpcDBHelper.addLable(label);
				requery();
				SpcUtil.setCurrentSelectedLabelId(id);
				finish();
    		}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int postion, long id) {
		// For a cursor-backed list, id is the row's _id, so the label id is stored directly
		// without reading the cursor.
		SpcUtil.setCurrentSelectedLabelId(id);
		finish();
	}
	
	
	
	private void requery() {
		// Requeries the adapter's own cursor, which is the one from initListView.
		CursorAdapter adapter = (CursorAdapter) getListAdapter();
		adapter.getCursor().requery();
	}
}
