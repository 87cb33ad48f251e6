/*
 * Lists contacts whose status is user-blocked, from a managed cursor shown through
 * BlacklistAdapter, and lets the user change how each blocked number is filtered. A tap on a row
 * opens its context menu. edit(number, name) opens a single-choice dialog of call and SMS, call
 * only, or SMS only, preselected from the number's current Filter. _choosedBlockTypeIndex carries
 * the choice from the radio listener to the OK handler, which rewrites that Filter's flags, stores
 * it through FilterManager.addNumberBasedFilter and calls refresh().
 */
package com.galmera.spc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galmera.spc.R;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.adapter.BlacklistAdapter;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContact;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.util.DialogHelper;
import com.galmera.spc.util.HistoryViewStack;

public class Blacklist extends AbstractFilterListActivity {

	private BlacklistAdapter _adapter;

	/**
	 * Dialog choice shared by the radio listener and the OK handler: 0 blocks calls and SMS, 1
	 * blocks calls only, 2 blocks SMS only.
	 */
	int _choosedBlockTypeIndex = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initListView, whose cursor query goes through SpcDBHelper.
		SpcDBHelper.init(this);
		setContentView(R.layout.blacklist);
		initListView();
		initBottomBar();
		AdMgr.initAd(this);
		DialogHelper.showTipsWithNerverAskMeDialog(this,
				R.string.block_logs_remove_tips, "block_log_removed_1");

	}

	@Override
	public void onResume() {
		HistoryViewStack.isBackFromOtherApp(this,getClass().getName());
		super.onResume();

	}

	@Override
	protected void onPause() {
		HistoryViewStack.setPausedActivityName(this.getClass().getName());
		super.onPause();
	}

	@Override
	protected void init() {
		_action = "blacklist";
	}

	private void initListView() {
			_cursor = SpcDBHelper.fetchContactCursorByStatus(SpcContact.CONTACT_STATUS_USER_BLOCKED);
			// startManagingCursor ties the cursor's deactivate, requery and close to the activity
			// lifecycle.
			startManagingCursor(_cursor);
			getListView().setOnItemClickListener(this);
			registerForContextMenu(this.getListView());
			_adapter = new BlacklistAdapter(this, _cursor);
			setListAdapter(_adapter);
	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// A tap opens the tapped row's context menu, the same as a long press on it.
		openContextMenu(view);
	}

	@Override
	protected void edit(String number, String name) {
		showEidtDialog(number, name);

	}

	/**
	 * Lets the user choose the block type of the number based filter.
	 * @param number
	 * @param name
	 */
	public void showEidtDialog(String number, String name) {
		String[] block_types = {
				getString(R.string.block_call_and_sms),
				getString(R.string.block_call_only),
				getString(R.string.block_sms_only) };
		final Filter filter = FilterManager.INSTANSE
				.getFilterByPhoneNumber(number);
		boolean isBlockCall = filter.isRejectCall();
		boolean isBLockSMS = filter.isMoveSMS();

		// Maps the flags to a dialog index: reject call without move SMS gives 1, and move SMS
		// alone gives 2. When neither flag is set, the index stays 0.
		int init_block_type = 0;
		if (isBlockCall && isBLockSMS) {
			init_block_type = 0;
		} else if (isBlockCall && !isBLockSMS) {
			init_block_type = 1;
		} else if (!isBlockCall && isBLockSMS) {

			init_block_type = 2;
		}
		// Reset to the preselection so pressing OK without touching the list keeps the current
		// type.
		_choosedBlockTypeIndex = init_block_type;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_block_type);
		builder.setSingleChoiceItems(block_types, init_block_type,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						_choosedBlockTypeIndex = position;
					}
				});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface d,
					int whichButton) {
				boolean isBlockCall = false;
				boolean isBLockSMS = false;
				// Maps the index back to flags; for example, 2 leaves isBlockCall false and sets
				// isBLockSMS true.
				if (_choosedBlockTypeIndex == 0) {
					isBlockCall = true;
					isBLockSMS = true;
				} else if (_choosedBlockTypeIndex == 1) {
					isBlockCall = true;
				} else if (_choosedBlockTypeIndex == 2) {
					isBLockSMS = true;
				}

				// editFilter changes and returns the same Filter fetched above, which is then
				// stored again before the list is refreshed.
				Filter newfilter = editFilter(filter, isBlockCall, isBLockSMS);
				FilterManager.INSTANSE.addNumberBasedFilter(newfilter);
				refresh();
			}

		});
		// A null listener makes Cancel only dismiss the dialog, leaving the filter unchanged.
		builder.setNeutralButton(R.string.cancel, null);

		/** Create the alert box and show it. **/
		AlertDialog alert = builder.create();
		alert.show();
	}



	private Filter editFilter(Filter filter, boolean isBlockCall,
			boolean isBLockSMS) {
		// Sets action type 0 first, then turns on the chosen flags: for calls, reject, clean
		// system call log and move call; for SMS, clean system SMS log and move SMS.
		filter.setActionType(0);
		if (isBlockCall) {
			filter.setRejectCall();
			filter.setCleanSystemCallLog();
			filter.setMoveCall();
		}
		if (isBLockSMS) {
			filter.setCleanSystemSMSLog();
			filter.setMoveSMS();
		}
		return filter;
	}



	@Override
	protected int getLeftBarIcon() {
		return R.drawable.add_blacklist;
	}
}
