/*
 * Lists the contacts stored with the private-conversation status and opens a number's log when a
 * row is tapped. A long press shows a menu that toggles call blocking for that number. It builds
 * on AbstractFilterListActivity, overriding init, back, edit and getLeftBarIcon. init sets _action
 * to "conversation", which is passed on to the log intent. The Back key goes through back(), which
 * starts PrivateConversation and finishes this screen.
 */
package com.galmera.spc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.galmera.spc.IPostMessage;
import com.galmera.spc.R;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.adapter.ConversationAdapter;
import com.galmera.spc.data.GlobalSession;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContact;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.ui.setting.ConversationSetting;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.SpcUtil;

public class Conversation extends AbstractFilterListActivity implements
		IPostMessage {
	ConversationAdapter _adapter;
	/**
	 * Created when the activity is constructed, so Runnables given to post run on the thread that
	 * built it.
	 */
	protected Handler _handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		setTitle(R.string.conversation);

		// Opening the screen clears the private-conversation notification.
		GlobalSession.cancelPrivateConversationNoti();
		initListView();
		initBottomBar();
		initTopBar();

		AdMgr.initAd(this);
	}

	@Override
	public void onResume() {
		HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		HistoryViewStack.setPausedActivityName(getClass().getName());
		super.onPause();
	}

	@Override
	protected void init() {
		_action = "conversation";
	}

	private void initTopBar() {
		Button setting = (Button) findViewById(R.id.settings_button);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Conversation.this,
						ConversationSetting.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		String number = this.getSelectedPhoneNumber()[0];
		Intent intent = SpcUtil.getLogIntent(this, "number",
				number, _action);
		startActivity(intent);
		// Finishing here means leaving the log does not return to this list.
		finish();
	}

	private void initListView() {
		// The cursor is kept in the inherited _cursor field and managed by the activity.
		_cursor = SpcDBHelper
				.fetchContactCursorByStatus(SpcContact.CONTACT_STATUS_USER_CONVERSATION);
		startManagingCursor(_cursor);
		getListView().setOnItemClickListener(this);
		// Registration makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(getListView());
		_adapter = new ConversationAdapter(this, _cursor);
		setListAdapter(_adapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void back() {
		Intent intent = new Intent(this, PrivateConversation.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	protected void edit(final String number, String name) {
		showEditDialog(number, name);
	}

	private void showEditDialog(final String number, final String name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.edit);
		final EditText nameEdit = new EditText(this);
		nameEdit.setText(name);
		builder.setView(nameEdit);
		// Cancel has no listener, so it only closes the dialog.
		builder.setNeutralButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The name is updated for every record matching the number, then the list
						// is refreshed to show it.
						SpcContactManager.INSTANSE.updateNameByNumber(number,
								nameEdit.getText().toString());
						refresh();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected int getLeftBarIcon() {
		return R.drawable.add_pc;
	}

	@Override
	public void post(Runnable r) {
		_handler.post(r);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The click listener captures the number read when the menu is built.
		final String number = this.getSelectedPhoneNumber()[0];
		MenuItem blcokItem = menu.add(R.string.block_call);
		Filter filter = FilterManager.INSTANSE.getFilterByPhoneNumber(number);
		// The label reflects the filter state when the menu opens; the click reads the filter
		// again, so the toggle acts on the state at click time.
		if ((filter != null) && filter.isRejectCall()) {
			blcokItem.setTitle(R.string.unblock_call);
		}
		blcokItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Filter filter = FilterManager.INSTANSE
								.getFilterByPhoneNumber(number);
						if ((filter != null) && filter.isRejectCall()) {
							filter.cleanRejectCall();
						} else {
							// A contact without a stored filter gets the one a private contact is added with.
							if (filter == null) {
								filter = FilterManager.INSTANSE.generateConversationFiltet(number, true, true);
							}
							filter.setRejectCall();
						}
						// Both branches save the filter; clearing reject on a blocking filter
						// makes the next menu show block_call again.
						FilterManager.INSTANSE.addNumberBasedFilter(filter);
						refresh();
						return true;
					}
				});
		super.onCreateContextMenu(menu, v, menuInfo);
	}
}
