/*
 * Shows one number's messages as a chat and sends new SMS to it. onCreate reads the number into
 * _id, and initView builds the title bar, the list and the compose panel for the current theme.
 * Every later change ends in refresh, which requeries the single cursor that the list adapter
 * reads: a send, a delete, a clear or a notice from GlobalSession. Sending writes a log row first
 * and hands its id to SmsMessageSender, so that row can change state later. onResume registers the
 * screen and marks the number's messages read, and onPause unregisters it.
 */
package com.galmera.spc.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.galmera.spc.R;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.adapter.ConversationSmsLogRowViews;
import com.galmera.spc.adapter.MmsDrawer;
import com.galmera.spc.data.GlobalSession;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;
import com.galmera.spc.db.SpcSMSLog;
import com.galmera.spc.pc.style.StyleManager;
import com.galmera.spc.ui.customized.PopupMenu;
import com.galmera.spc.ui.setting.SettingPreferenceKey;
import com.galmera.spc.ui.setting.SettingPreferenceValue;
import com.galmera.spc.util.DialogHelper;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.SmsMessageSender;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.AndroidUtil;
import com.galmera.util.DateUtil;
import com.galmera.util.DialogAction;
import com.galmera.util.StringUtil;
import com.galmera.util.ToastUtil;
import com.galmera.util.preference.DefaultPreferenceUtil;

/**
 * The private conversation with one number (extra "id"): its SMS and MMS logs, oldest first, and
 * a panel to send an SMS. While shown it is registered with GlobalSession, so new or updated
 * messages refresh it.
 */
public class ConversationSmsLog extends ListActivity {

	/**
	 * The number of this conversation, from the intent extra "id". It keys the name lookup, the
	 * log query, every send and every delete.
	 */
	private String _id;

	/**
	 * Fetched once and kept for the activity's life. A theme change rebuilds the views and the
	 * adapter around this same cursor, and refresh requeries it in place.
	 */
	private Cursor _cursor;

	/**
	 * Replaced on every initView, because each theme inflates its own layout.
	 */
	private EditText _editor;

	private PopupMenu _popupMenu;

	/**
	 * Created with the activity, so notifySmsDataChange can hand its work to the main thread.
	 */
	private Handler _handler = new Handler();

	/**
	 * Parallel arrays; a popup position is the index handled in the onSelected switch.
	 */
	private Integer[] _icons = { R.drawable.send_call,
			R.drawable.change_theme, R.drawable.clear_log, R.drawable.back_blue,
			R.drawable.quit };

	/**
	 * Must have the same length and order as _icons.
	 */
	private Integer[] _strings = { R.string.call, R.string.themes,
			R.string.clear_log, R.string.back, R.string.exit };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any SpcDBHelper call below, since those calls depend on it.
		SpcDBHelper.init(this);
		_id = getIntent().getStringExtra("id");
		// _id has to be set first, because every part of the view reads it.
		initView();
		AdMgr.initAd(this);
	}

	/**
	 * Builds the screen in the theme StyleManager holds. It runs again when the theme changes.
	 */
	private void initView() {
		// Any theme other than THEME_ANDROID takes the iPhone layouts, both for the screen and for
		// its rows.
		boolean isIphoneStyle = StyleManager.getCurrentThemeIndex(this) != StyleManager.THEME_ANDROID;
		if (isIphoneStyle) {
			setContentView(R.layout.pc_message_list_iphone);
		} else {
			setContentView(R.layout.pc_message_list_android);
		}
		initTitleBar();
		initListView(isIphoneStyle);
		initComposePanel();
	}

	private void initTitleBar() {
		TextView nameView = (TextView) findViewById(R.id.name);
		// A number with no contact name shows as the number itself.
		String name = SpcContactManager.INSTANSE.getNameByNumber(_id);
		if (StringUtil.isEmpty(name)) {
			name = _id;
		}
		nameView.setText(name);

		ImageView callLogButton = (ImageView) findViewById(R.id.call_log_btn);
		// The button shows the missed-call icon while this number has an unread call log.
		if (SpcDBHelper.isContactHasNewCallLog(_id)) {
			callLogButton.setImageResource(R.drawable.missed_call);
		} else {
			callLogButton.setImageResource(R.drawable.call_log);
		}
		callLogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoCallLog();
			}
		});

		_popupMenu = (PopupMenu) findViewById(R.id.menu_btn);
		_popupMenu.init(_icons, _strings);
		_popupMenu.setOnSelectedListener(new PopupMenu.OnSelectedListener() {
			public void onSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				// Positions follow _icons and _strings, so a new menu item also needs a case here.
				switch (position) {
				case 0:// call
					AndroidUtil.call(ConversationSmsLog.this, _id);
					break;
				case 1:// themes
					chooseTheme();
					break;
				case 2:// clear
					clearLog();
					break;
				case 3:// back
					back();
					break;
				case 4:// exit
					SpcUtil.exitSPC(ConversationSmsLog.this);
					break;
				}
			}
		});
	}

	private void initListView(boolean isIphoneStyle) {
		// Only the first build queries. Later builds from chooseTheme skip this, so
		// startManagingCursor is never called twice on one cursor.
		if (_cursor == null) {
			_cursor = SpcDBHelper.fetchSpcSmsLogCursorByPhonenumberAsc(_id);
			// The activity then deactivates and requeries the cursor along with its own lifecycle,
			// and closes it on destroy.
			startManagingCursor(_cursor);
		}
		ListView listView = getListView();
		// A chat reads from the bottom, and new rows scroll into view.
		listView.setStackFromBottom(true);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// Lets a long press on a row reach onCreateContextMenu.
		registerForContextMenu(listView);
		int rowLayout = isIphoneStyle ? R.layout.pc_message_row_iphone : R.layout.pc_message_row_android;
		setListAdapter(new MessageListAdapter(this, rowLayout, _cursor, isIphoneStyle));
	}

	private void initComposePanel() {
		_editor = (EditText) findViewById(R.id.embedded_text_editor);
		_editor.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of ENTER is handled here. Its key-up and every other key fall
				// through to the editor.
				if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN) {
					return false;
				}
				// "0" sends on ENTER, "1" on ALT+ENTER, "2" never; other keys type as usual.
				String shortcut = DefaultPreferenceUtil.getString(ConversationSmsLog.this,
						SettingPreferenceKey.CONVERSATION_SETTING_SHORTCUT_KEY,
						SettingPreferenceValue.SHORTCUT_KEY_ENTER);
				// ALT+ENTER sends only under "1", and plain ENTER only under "0". For example,
				// with "1" a plain ENTER leaves send false, and returning false lets the editor
				// insert a line break.
				boolean send = event.isAltPressed()
						? SettingPreferenceValue.SHORTCUT_KEY_ATL_ENTER.equals(shortcut)
						: SettingPreferenceValue.SHORTCUT_KEY_ENTER.equals(shortcut);
				if (send) {
					sendMessage();
				}
				// The key is consumed only when a message is sent, so a sending ENTER never also
				// adds a new line.
				return send;
			}
		});
		findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
	}

	/**
	 * Logs the message as sending, then sends it. SmsStatusReceiverService marks the log row sent
	 * or failed when the radio reports back. Nothing is written to the phone's SMS store.
	 */
	private void sendMessage() {
		String body = _editor.getText().toString();
		// The check runs on the typed text before the signature is added, so a signature is never
		// sent on its own.
		if (StringUtil.isEmpty(body)) {
			ToastUtil.alertShort(this, R.string.content_empty);
			return;
		}
		if (DefaultPreferenceUtil.getBoolean(this,
				SettingPreferenceKey.CONVERSATION_SETTING_SIGNATURE, false)) {
			String signature = DefaultPreferenceUtil.getString(this,
					SettingPreferenceKey.CONVERSATION_SETTING_SIGNATURE_CONTENT, "");
			if (StringUtil.isNotEmpty(signature)) {
				body += "\n" + signature;
			}
		}
		// A number that has a filter is logged under that filter's label. Any other number is
		// logged under the conversation label.
		Filter filter = FilterManager.INSTANSE.getFilterByPhoneNumber(_id);
		long labelId = filter != null ? filter.getLableId()
				: FilterManager.INSTANSE.getConversationLabelID();
		SpcSMSLog log = new SpcSMSLog(_id, System.currentTimeMillis(), body,
				labelId, false, -1, 0);
		log.setAsSending();
		log.setResourceType(Filter.RESOURCE_TYPE_CELLPHONE_NUMBER);
		// The row is written before sending because its id travels with the send, which ties the
		// later status report to this row.
		long logId = SpcDBHelper.addSpcLog(log);
		new SmsMessageSender(this).sendMessage(_id, body, logId);
		// The editor is cleared only after the body has been handed to the sender.
		_editor.setText("");
		// The requery shows the new row at once, in its sending state.
		refresh();
	}

	private void chooseTheme() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_style);
		builder.setSingleChoiceItems(StyleManager.getStyleNames(this),
				StyleManager.getCurrentThemeIndex(this),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The index is saved before initView, which reads it back to pick the
						// layouts.
						StyleManager.setThemeIndex(ConversationSmsLog.this, which);
						dialog.dismiss();
						// The screen is rebuilt with the same cursor, but text typed so far is not
						// carried into the new layout's editor.
						initView();
					}
				});
		builder.create().show();
	}

	private void clearLog() {
		DialogAction action = new DialogAction() {
			@Override
			public void doAction() {
				// Also removes the MMS parts and files of this number.
				SpcDBHelper.deleteSpcSmsLogByNumber(_id);
				// The requery empties the list once the rows are deleted.
				refresh();
			}
		};
		DialogHelper.showConfirmDialog(this,
				getString(R.string.confirm_clear_conversation_sms_log), action);
	}

	/**
	 * Reached through the list and through MmsDrawer's long press on an MMS picture.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.options);
		// The row id is the log _id; it is taken now, while the menu is built.
		final long id = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
		MenuItem deleteItem = menu.add(R.string.delete_message);
		deleteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Deletes just the row that was pressed, and the requery removes it from the list.
				SpcDBHelper.deleteSpcLog(id);
				refresh();
				return true;
			}
		});
	}

	/**
	 * Called by GlobalSession, from other threads, when a message of any conversation arrives or
	 * changes its send state.
	 */
	public void notifySmsDataChange() {
		// markRead and refresh touch the database and the cursor, so they run inside the post and
		// never on the caller's thread.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				// A change in any conversation lands here, but only this number's messages are
				// marked read. Because the screen is showing, the notification is also cleared.
				markRead();
				refresh();
			}
		});
	}

	private void markRead() {
		// Checking first skips the update when nothing is unread.
		if (SpcDBHelper.isContactHasNewSMSLog(_id)) {
			SpcDBHelper.updateConactSMSLogAsRead(_id);
		}
		GlobalSession.cancelPrivateConversationNoti();
	}

	private void refresh() {
		// Reruns the managed cursor's query, and the adapter, which reads that cursor, redraws the
		// list.
		_cursor.requery();
	}

	private void gotoCallLog() {
		Intent i = new Intent(this, CallLog.class);
		i.putExtra("condition", "number");
		i.putExtra("id", _id);
		i.putExtra("action", "conversation");
		startActivity(i);
		// As in CallLog.gotoSmsLog, the two logs replace each other on the back stack.
		finish();
	}

	/**
	 * Conversation finished itself when it opened this screen, so it is started again.
	 */
	private void back() {
		Intent i = new Intent(this, Conversation.class);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through back(), so Conversation is reopened instead of this
		// screen just closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
		super.onResume();
		// From here on the screen is registered, so GlobalSession's changes reach
		// notifySmsDataChange while it is visible.
		GlobalSession.init(this);
		// Messages that arrived while the screen was paused are marked read and shown on return.
		markRead();
		refresh();
	}

	@Override
	protected void onPause() {
		HistoryViewStack.setPausedActivityName(getClass().getName());
		// The registration is cleared only while it still points at this instance, so a
		// registration held by another instance stays in place.
		if (GlobalSession._smsLogActivtiy == this) {
			// The cast makes the null pick the init overload that takes this screen's type.
			GlobalSession.init((ConversationSmsLog) null);
		}
		super.onPause();
	}

	/**
	 * One message row. iPhone rows put the bubble left (incoming) or right (outgoing); android
	 * rows name the sender instead.
	 */
	private static final class MessageListAdapter extends ResourceCursorAdapter {
		private boolean _isIphoneStyle;
		/**
		 * Read once per adapter, so a changed time format only shows after initView builds a new
		 * adapter.
		 */
		private boolean _timeFormat24;

		MessageListAdapter(Context ctx, int rowLayout, Cursor c, boolean isIphoneStyle) {
			super(ctx, rowLayout, c);
			_isIphoneStyle = isIphoneStyle;
			// Only the stored value "24" selects the 24-hour clock. Anything else, including a
			// missing value, gives the 12-hour clock.
			_timeFormat24 = "24".equals(DefaultPreferenceUtil.getString(ctx, "time_format", "12"));
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Each bind builds a fresh log object from the cursor's current row.
			SpcSMSLog log = new SpcSMSLog(SpcDBHelper.buildSpcLogItem(cursor));
			// The holder comes from newView, so binding does no view lookups.
			ConversationSmsLogRowViews views = (ConversationSmsLogRowViews) view.getTag();

			views.messageView.setText(log.getContent());
			// Both branches set the MMS views, because rows are reused across message kinds.
			if (log.isMMS()) {
				// The drawer keeps the views it draws in, so each row gets its own.
				new MmsDrawer().draw(context, views, log);
			} else {
				// Reset, because a recycled row may have shown an MMS.
				views.mmsView.setVisibility(View.GONE);
				views.mmsDownloadControls.setVisibility(View.GONE);
			}

			// In iPhone rows the direction sets the side and the bubble. In android rows it sets
			// the sender name.
			boolean isOutgoing = log.isOutgoing();
			if (_isIphoneStyle) {
				((LinearLayout) view).setGravity(isOutgoing ? Gravity.RIGHT : Gravity.LEFT);
				views.messageWrapper.setBackgroundResource(isOutgoing
						? R.drawable.message_bubble_outgoing_background
						: R.drawable.message_bubble_incoming_background);
			} else if (isOutgoing) {
				views.nameView.setText(R.string.sms_me);
			} else {
				// An incoming row shows the contact name, or the number when no contact has it.
				String name = SpcContactManager.INSTANSE.getNameByNumber(log.getPhoneNumber());
				views.nameView.setText(StringUtil.isEmpty(name) ? log.getPhoneNumber() : name);
			}

			// Outgoing rows show their send state until it is sent.
			views.statusView.setVisibility(View.GONE);
			// The status icon, hidden above, shows only for a failed send. A queued send shows
			// text in place of the date.
			if (log.getType() == SpcLog.LOG_TYPE_SMS_SENDING) {
				views.dateView.setText(R.string.message_queued);
			} else if (log.getType() == SpcLog.LOG_TYPE_SMS_SEND_NOT_SUCCESS) {
				views.dateView.setText(R.string.message_send_failed);
				views.statusView.setVisibility(View.VISIBLE);
			} else {
				// Every other type shows the log time in the chosen clock format.
				views.dateView.setText(DateUtil.getDefaultFormat(log.getDateTime(), _timeFormat24));
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// ResourceCursorAdapter inflates the row layout. The holder built below is attached
			// once per inflated row and stays with it as the row is reused.
			View view = super.newView(context, cursor, parent);
			ConversationSmsLogRowViews views = new ConversationSmsLogRowViews();
			views.messageView = (TextView) view.findViewById(R.id.message);
			views.mmsView = view.findViewById(R.id.mms_view);
			views.mmsDownloadControls = view.findViewById(R.id.mms_download_controls);
			views.dateView = (TextView) view.findViewById(R.id.date);
			views.statusView = (ImageView) view.findViewById(R.id.status);
			views.messageWrapper = view.findViewById(R.id.message_wrapper);
			views.nameView = (TextView) view.findViewById(R.id.name);
			view.setTag(views);
			return view;
		}
	}
}
