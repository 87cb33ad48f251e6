/*
 * Shows logged calls chosen by three intent extras. condition selects lookup by phone number or by
 * label, id holds that number or label id, and action "conversation" switches the screen to a
 * single contact's view. Conversation mode shows a top bar with the contact's name and a popup
 * menu, hides the bottom bar and uses PcCallLogAdapter. Other modes use CallLogAdapter with a
 * bottom bar for clearing the log or closing. initParams must run before the other init steps,
 * which all read the extras it stores; the cursor is requeried after every change and on resume.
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
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.R;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.adapter.CallLogAdapter;
import com.galmera.spc.adapter.PcCallLogAdapter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.ui.customized.PopupMenu;
import com.galmera.spc.util.DialogHelper;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.AndroidUtil;
import com.galmera.util.DialogAction;
import com.galmera.util.StringUtil;

public class CallLog extends ListActivity {

	private String _condition;

	private String _action;

	private String _id;

	private TextView _nameView;

	private PopupMenu _popupMenu;

	private ImageView _topBarSmsLog;

	private View _topBar;

	/**
	 * Parallel to _strings: index 0 is call, 1 send message, 2 clear log, 3 back and 4 exit,
	 * matching the switch in initPopupMenu.
	 */
	private Integer[] _icons = { R.drawable.send_call,
			R.drawable.send_message, R.drawable.clear_log, R.drawable.back_blue,
			R.drawable.quit };

	private Integer[] _strings = { R.string.call, R.string.send_message,
			R.string.clear_log, R.string.back, R.string.exit };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpcDBHelper.init(this);
		this.setContentView(R.layout.call_log);
		initParams();
		initTopBar();
		initNameView();
		initButtons();
		initListView();
		initBottomBar();
		// In conversation mode, marks this number's new call logs as read when there are any.
		clearMissedCallIcon(_action, _id);
		AdMgr.initAd(this);
	}

	private void initParams() {
		_condition = getIntent().getStringExtra("condition");
		_action = getIntent().getStringExtra("action");
		_id = getIntent().getStringExtra("id");
	}

	private void initButtons() {
		_topBarSmsLog = (ImageView) findViewById(R.id.sms_log_btn);
		_topBarSmsLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoSmsLog();
			}
		});
	}

	private void initTopBar() {
		_topBar = findViewById(R.id.top_bar);
		// The top bar and popup menu exist only in conversation mode; initBottomBar applies the
		// opposite visibility to the bottom bar.
		if ("conversation".equals(_action)) {
			_topBar.setVisibility(View.VISIBLE);
			initPopupMenu();
		} else {
			_topBar.setVisibility(View.GONE);
		}
	}

	protected void initBottomBar() {
		View view = findViewById(R.id.bottom_bar);
		if ("conversation".equals(_action)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			View leftBottomButton = findViewById(R.id.left_bar);
			ImageView image = (ImageView) findViewById(R.id.left_bar_icon);
			image.setImageResource(R.drawable.clear_log_gray);

			leftBottomButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					clearLog();
				}
			});
			View rightBottomButton = findViewById(R.id.right_bar);

			rightBottomButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
	}

	private void initPopupMenu() {
		_popupMenu = (PopupMenu) findViewById(R.id.menu_btn);
		_popupMenu.init(_icons, _strings);
		_popupMenu.setOnSelectedListener(new PopupMenu.OnSelectedListener() {
			public void onSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				switch (position) {
				case 0:// call
					// In conversation mode _id is the phone number, so it is dialled directly.
					AndroidUtil.call(CallLog.this, _id);
					break;
				case 1:// send message
					gotoSmsLog();
					break;
				case 2:// clear
					clearLog();
					break;
				case 3:// back
					back();
					break;
				case 4:// exit
					SpcUtil.exitSPC(CallLog.this);
					break;
				}
			}
		});
	}

	private void initNameView() {
		if ("conversation".equals(_action)) {
			_nameView = (TextView) findViewById(R.id.name);
			String name = SpcContactManager.INSTANSE.getNameByNumber(_id);
			if (StringUtil.isEmpty(name)) {
				// Falls back to the raw number when no contact name is found.
				name = _id;
			}
			_nameView.setText(name);
		}
	}

	private void initListView() {
		Cursor cursor = getCursor(_condition, _id);

		startManagingCursor(cursor);
		registerForContextMenu(this.getListView());
		if ("conversation".equals(_action)) {
			PcCallLogAdapter adapter = new PcCallLogAdapter(this, cursor);
			setListAdapter(adapter);
		} else {
			CallLogAdapter adapter = new CallLogAdapter(this, cursor);
			setListAdapter(adapter);
		}
	}

	private Cursor getCursor(String condition, String id) {
		Cursor cursor = null;

		// With condition "number", an empty id while the unknown-source filter is set selects the
		// unknown-source log; otherwise the log for that number is selected.
		if ("number".equals(condition)) {
			if (StringUtil.isEmpty(id)
					&& FilterManager.INSTANSE.getUnkownSource() != null) {
				cursor = SpcDBHelper.fetchUnkownSpcCallLogCursor();
			} else {
				cursor = SpcDBHelper.fetchSpcCallLogCursorByPhonenumber(id);
			}
		} else {
			// Any other condition, null included, treats id as a label id: "7" selects label 7,
			// while a non-numeric or null id makes parseLong throw NumberFormatException.
			long label_id = Long.parseLong(id);
			cursor = SpcDBHelper.fetchSpcCallLogCursorByLabel(label_id);
		}

		return cursor;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.options);

		// Read once while the menu is built, so the delete listener keeps this id even if the
		// cursor moves later.
		final long id = getSelectedLogID();

		MenuItem deleteItem = menu.add(R.string.delete);
		deleteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				SpcDBHelper.deleteSpcLog(id);
				refresh();
				return true;
			}
		});
		// Call and SMS items are offered only in label mode. They take the number from the row's
		// resource_id column, read while the cursor is on the pressed row.
		if ("label".equals(_condition)) {
			final String number = getSelectedNumber();
			MenuItem callItem = menu.add(R.string.call_him_her);
			callItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					AndroidUtil.call(CallLog.this, number);
					return true;
				}
			});

			MenuItem sendMessageItem = menu.add(R.string.send_message);
			sendMessageItem
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							SpcUtil.sendSms(CallLog.this, number,
									"");
							return true;
						}
					});
		}
	}

	/**
	 * Requeries the adapter's existing cursor in place rather than building a new adapter, so both
	 * adapter types refresh the same way.
	 */
	private void refresh() {
		CursorAdapter adapter = (CursorAdapter) this.getListView().getAdapter();
		final Cursor c = adapter.getCursor();
		c.requery();
	}

	protected long getSelectedLogID() {
		CursorAdapter adapter = (CursorAdapter) getListAdapter();
		final Cursor c = adapter.getCursor();
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no _id column.
		long id = c.getLong(c.getColumnIndexOrThrow("_id"));
		return id;

	}

	protected String getSelectedNumber() {
		CursorAdapter adapter = (CursorAdapter) getListAdapter();
		final Cursor c = adapter.getCursor();
		String number = c.getString(c
				.getColumnIndexOrThrow("resource_id"));
		return number;
	}

	private void clearLog() {
		DialogAction action = new DialogAction() {
			@Override
			public void doAction() {
				LoggerFactory.logger.info(CallLog.class, "Clear Log:" + _id);
				// Mirrors getCursor's selection, so Clear deletes the same set of rows the list
				// shows before it requeries.
				if ("number".equals(_condition)) {

					if (StringUtil.isEmpty(_id)
							&& FilterManager.INSTANSE.getUnkownSource() != null) {
						SpcDBHelper.deleteUnknownSourceCallLog();
					} else {
						SpcDBHelper.deleteSpcCallLogByNumber(_id);
					}
				} else {
					long label_id = Long.parseLong(_id);
					SpcDBHelper.deleteSpcCallLogByLabel(label_id);
				}
				refresh();
			}
		};
		String message = this.getString(R.string.confirm_clear_all_log);
		// Nothing is deleted unless the user confirms.
		DialogHelper.showConfirmDialog(this, message, action);
	}

	private void gotoSmsLog() {
		Intent i = new Intent(this, ConversationSmsLog.class);
		i.putExtra("id", _id);
		startActivity(i);
		// Finishing keeps this log from staying beneath the SMS log in the back stack.
		finish();
	}

	@Override
	protected void onResume() {
		HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
		super.onResume();
		// Picks up calls logged while the screen was paused.
		refresh();
	}

	@Override
	protected void onPause() {
		HistoryViewStack.setPausedActivityName(this.getClass().getName());
		super.onPause();
	}

	private void clearMissedCallIcon(String action, String number) {
		if ("conversation".equals(action)
				&& SpcDBHelper.isContactHasNewCallLog(number)) {
			SpcDBHelper.updateContactCallLogAsRead(number);
		}
	}

	private void back() {
		// From a conversation, going back reopens Conversation explicitly before finishing;
		// otherwise it only finishes.
		if ("conversation".equals(_action)) {
			Intent i = new Intent(this, Conversation.class);
			startActivity(i);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the default back handling does not also run.
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
