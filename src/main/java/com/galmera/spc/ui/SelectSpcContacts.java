/*
 * Lets the user tick saved contacts and then act on them, as chosen by the "select_contact" int
 * extra. It either applies each contact's filter to the phone's existing call log, SMS and MMS, or
 * starts a message backup for those numbers. Tick state lives in _mapCheckBoxStatus, which the
 * list adapter also holds. _checkedNumbers keeps the ticked numbers and enables Next while
 * non-empty. Filtering runs inside a ProgressableTask: per ticked number it queries the system
 * stores, deletes rows or copies them into the app database as the filter says, and reports the
 * outcome through _handler, whose success path shows the counts in a toast.
 */
package com.galmera.spc.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.galmera.spc.R;
import com.galmera.spc.SpcConstant;
import com.galmera.spc.adapter.SelectSpcContactAdapter;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcCallLog;
import com.galmera.spc.db.SpcContact;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcSMSLog;
import com.galmera.spc.util.DialogHelper;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.MessageDeleteHandler;
import com.galmera.spc.util.MmsUtil;
import com.galmera.util.ProgressableRunnable;
import com.galmera.util.ProgressableTask;
import com.galmera.util.StringUtil;
import com.galmera.util.ToastUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SelectSpcContacts extends ListActivity
		implements AdapterView.OnItemClickListener {

	/**
	 * Message codes sent to _handler from the filtering runnable.
	 */
	public static final int APPLY_FILTER_SUCCESS = 1;
	public static final int APPLY_FILTER_FAILED = 2;
	
	
	private SelectSpcContactAdapter _adapter;
	/**
	 * A set, so ticking the same number twice still leaves one entry.
	 */
	private HashSet<String> _checkedNumbers = new HashSet<String>();
	private Button _nextButton;
	private Button _cancelButton;
	private int _currentType;
	/**
	 * Keyed by phone number, so list rows sharing a number share one tick state.
	 */
	private Map<String, Boolean> _mapCheckBoxStatus = new HashMap<String, Boolean>();
	private Cursor _cursor;
	/**
	 * Counts SMS plus matched MMS rows found while filtering. It is shown with _callLogCount in
	 * the success toast.
	 */
	private int _smsLogCount = 0;
	private int _callLogCount = 0;
	private MessageDeleteHandler _queryHandle = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpcDBHelper.init(this);
		_queryHandle = new MessageDeleteHandler(getContentResolver());
		// Defaults to -1 when the extra is absent. -1 matches no case in setTitle or the Next
		// handler.
		_currentType = getIntent().getIntExtra("select_contact", -1);
		setContentView(R.layout.select_contacts);
		initListView();
		initButtons();
		setTitle();
	}

	@Override
	protected void onResume() {
		HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		HistoryViewStack.setPausedActivityName(getClass().getName());
		super.onPause();
	}
	private void setTitle() {
		switch (_currentType) {
			case SpcConstant.INTENT_VALUE_SELECT_CONTACT_APPLY_FILTER:
				setTitle(R.string.apply_filter);
				// The string key is passed along with the tip so the helper can remember a "never
				// ask" choice under it.
				DialogHelper.showTipsWithNerverAskMeDialog(this, R.string.apply_filter_message, "apply_filter_prompt");
				break;
			case SpcConstant.INTENT_VALUE_SELECT_CONTACT_BACKUP_MESSAGE:
				setTitle(R.string.backup);
				break;
			case SpcConstant.INTENT_VALUE_SELECT_CONTACT_BACKUP_CONTACT:
				setTitle(R.string.backup);
				break;
		}
		
	}
	public void addCheckedNumbers(String number) {
		_checkedNumbers.add(number);
		onCheckedNumberChanged();
	}
	public void removeCheckedNumbers(String number) {
		_checkedNumbers.remove(number);
		onCheckedNumberChanged();
	}
	private void onCheckedNumberChanged() {
		// Next is enabled exactly when at least one number is ticked; for example, removing the
		// last number disables it again.
		if (_checkedNumbers.size() > 0) {
			_nextButton.setEnabled(true);
		} else {
			_nextButton.setEnabled(false);
		}
	}
	private void initListView() {
		_cursor = SpcDBHelper.fetchContactCursor();
		if (_cursor != null) {
			// Walks the whole cursor once to seed every contact's number as unticked before the
			// adapter gets the map. The adapter repositions the cursor itself when binding rows.
			while (_cursor.moveToNext()) {
				SpcContact contact = SpcDBHelper.buildSpcContactItem(_cursor);
				String number = contact.getPhoneNumber();
				_mapCheckBoxStatus.put(number, false);
			}
		}
		startManagingCursor(_cursor);
		_adapter = new SelectSpcContactAdapter(this, _cursor, _mapCheckBoxStatus);
		setListAdapter(_adapter);
		getListView().setOnItemClickListener(this);
	}
	
	private void initButtons() {
		_nextButton = (Button) findViewById(R.id.btn_next);
		// Starts disabled because _checkedNumbers is empty until a row is ticked.
		_nextButton.setEnabled(false);
		_cancelButton = (Button) findViewById(R.id.btn_cancel);
		_cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}});
		_nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the apply-filter and backup-message types have a Next action here.
				switch (_currentType) {
				case SpcConstant.INTENT_VALUE_SELECT_CONTACT_APPLY_FILTER:
					startFiltering();
					break;
				case SpcConstant.INTENT_VALUE_SELECT_CONTACT_BACKUP_MESSAGE:
					chooseWhereToBackup();
					break;
				}
			}});
	}
	
	private void chooseWhereToBackup() {
		// The item order fixes the value of "where" in startBackupMessages: 0 means SD card and 1
		// means Gmail.
		final String items[]= {getString(R.string.sd_card), getString(R.string.gmail)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.choose_where_to_backup);
    	builder.setItems(items, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int position) {
    			startBackupMessages(position);
    			dialog.cancel();
    		}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	private void startBackupMessages(int where) {
		Intent i = new Intent(this, BackupRestoreDialog.class);
		i.putExtra("backup_restore", SpcConstant.INTENT_VALUE_BACKUP);
		// The HashSet is passed as a Serializable extra.
		i.putExtra("numbers", _checkedNumbers);
		i.putExtra("where", where);
		startActivity(i);
	}
	
	private void handleApplyFilterSuccess() {
		// The format string receives the SMS/MMS count first, then the call count.
		String msg = String.format(getString(R.string.applying_success),
				_smsLogCount, _callLogCount);
		ToastUtil.alertShort(this, msg);
		finish();
	}
	
	private void handleApplyFilterFailed() {
		ToastUtil.alertLong(this, R.string.applying_failed);
	}
	
	/**
	 * Created as a field initializer, so it is bound to the looper of the thread that builds the
	 * activity. Messages from the filtering runnable are handled there.
	 */
	protected Handler _handler = new Handler()  {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case APPLY_FILTER_SUCCESS:
					handleApplyFilterSuccess();
					break;
				case APPLY_FILTER_FAILED:
					handleApplyFilterFailed();
					break;
			}
		}
		
	};
	
	public void sendMessage(int messageCode) {
		if (_handler != null) {
			_handler.sendEmptyMessage(messageCode);
		}
	}
	
	private void startFiltering() {
		ProgressableRunnable runnable = new ProgressableRunnable() {
			
			@Override
			public void run() {
				// Any exception from any number stops the loop and reports failure. Rows already
				// deleted or copied before it stay that way.
				try {
					filtering();
					sendMessage(APPLY_FILTER_SUCCESS);
				} catch(Exception e) {
					sendMessage(APPLY_FILTER_FAILED);
				}
			}

			@Override
			public void onCancel() {
				
			}
		};
		ProgressableTask task = new ProgressableTask(this, runnable, R.string.applying_filters, R.string.wait, R.string.cancel);
		task.start();
	}

	
	
	private void filtering() {
		for (String number : _checkedNumbers) {
			// Each ticked number is handled in turn for calls, then SMS, then MMS, with the filter
			// looked up by number.
			Filter filter = FilterManager.INSTANSE.getFilterByPhoneNumber(number);
			processCall(number, filter);
			processSms(number, filter);
			processMms(number, filter);
		}
	}
	
	private void processCall(String number, Filter filter) {
		Cursor c = null;
        try {
        	String phonekey = FilterManager.generateNumberKey(number);
        	String selection;
        	String[] selectionArgs = null;
        	// Short keys are compared with SQLite's phone matcher, longer ones by suffix
        	if (StringUtil.isEmpty(phonekey) || phonekey.length() < FilterManager.NUMBER_LENGTH) {
        		String PHONE_NUMBERS_EQUAL_STATEMENT = "PHONE_NUMBERS_EQUAL(" + android.provider.CallLog.Calls.NUMBER + ",?)";
        		selection = PHONE_NUMBERS_EQUAL_STATEMENT;
        		selectionArgs = new String[] {number};
        	} else {
        		selection = android.provider.CallLog.Calls.NUMBER + " LIKE ?";
        		selectionArgs = new String[] {"%" + phonekey};
        	}
        	final String []projection = {
        			android.provider.CallLog.Calls._ID,
            		android.provider.CallLog.Calls.NUMBER,
            		android.provider.CallLog.Calls.TYPE,
            		android.provider.CallLog.Calls.NEW,
            		android.provider.CallLog.Calls.DATE
            };
            final String sortOrder = android.provider.CallLog.Calls.DEFAULT_SORT_ORDER;
            c = this.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, 
            		projection, selection, selectionArgs, sortOrder);
            // The count is added before any actions run. An empty result returns early, and the
            // finally block still closes the cursor.
            int count = c.getCount();
            if (count > 0) {
            	_callLogCount += count;
            } else {
            	return;
            }
            while (c.moveToNext()) {
            	// The _id is read as an int and widened, then used as the delete key in
            	// actionCall.
            	long id = c.getInt(c.getColumnIndex(android.provider.CallLog.Calls._ID));
            	SpcCallLog log = buildCallLog(c);
            	actionCall(filter, log, id);
            }
        } finally {
        	if (c != null) {
        		c.close();
        	}
        }
	}
	
	private SpcCallLog buildCallLog(Cursor c) {
		int type = c.getInt(c.getColumnIndex(android.provider.CallLog.Calls.TYPE));
		String number = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
		long date = c.getLong(c.getColumnIndex(android.provider.CallLog.Calls.DATE));
		SpcCallLog calllog = new SpcCallLog();
		calllog.setPhoneNumber(number);
		calllog.setDateTime(date);
    	// Call types other than these three leave the log's direction unset.
    	switch (type) {
    	case android.provider.CallLog.Calls.INCOMING_TYPE:
    		calllog.setAsIncoming();
    		break;
    	case android.provider.CallLog.Calls.OUTGOING_TYPE:
    		calllog.setAsOutComing();
    		break;
    	case android.provider.CallLog.Calls.MISSED_TYPE:
    		calllog.setAsNotAnswered();
    		break;
    	}
    	return calllog;
	}
	
	private void actionCall(Filter filter, SpcCallLog calllog, long logId) {
    	// The two actions are independent; a filter with both deletes the system row and still
    	// saves the copy built earlier from the cursor.
    	if (filter.isAction(Filter.ACTION_TYPE_CALL_CLEAR_SYSTEM_LOG)) {
    		this.getContentResolver().delete(android.provider.CallLog.Calls.CONTENT_URI, android.provider.CallLog.Calls._ID + "=?",
    				new String[] {logId + ""});
    	}
    	if (filter.isAction(Filter.ACTION_TYPE_CALL_MOVE)) {
    		calllog.setLabelID(filter.getLableId());
    		calllog.setResourceType(Filter.RESOURCE_TYPE_CELLPHONE_NUMBER);
    		// The saved copy takes the filter's resource id as its phone number, replacing the
    		// number read from the call log.
    		calllog.setPhoneNumber(filter.getResourceId());
    		SpcDBHelper.addSpcLog(calllog);
    	}
	}
	
	private void processMms(String number, Filter filter) {
		Cursor c = null;
		String WHERE_ID = "_id";
		try {
			// Every MMS id is fetched with no selection. Matching by sender happens per message
			// below.
			c = getContentResolver().query(Uri.parse("content://mms"), 
					new String[]{WHERE_ID}, null, null, "date asc");
			int count = c.getCount();
			if (count <= 0) {
				return;
			}
			while (c.moveToNext()) {
	            long mmsId = c.getLong(0);
				Uri mmsUri = Uri.parse("content://mms/"+mmsId);
	            
	            MmsUtil util = new MmsUtil();
				// A new MmsUtil is built per message, and each message is loaded in full before
				// its address is checked.
				MmsUtil.MmsItem mmsItem = util.getMms(this, mmsUri);
	            // An exact string comparison with the ticked number, unlike the key-based matching
	            // used for calls and SMS.
	            if (!number.equals(mmsItem.address)) {
	            	continue;
	            }
	            // MMS matches are added to the SMS counter, so the toast reports them together.
	            ++_smsLogCount;
	            util.process(this, mmsUri, filter, mmsId, mmsItem);
			}
	   	} finally {
        	if (c != null) {
        		c.close();
        	}
        }		
	}
	
	private void processSms(String number, Filter filter) {
		Cursor c = null;
        try {
        	String phonekey = FilterManager.generateNumberKey(number);
        	String []selectionArgs = null;
        	String selection;
        	if (StringUtil.isEmpty(phonekey) || phonekey.length() < FilterManager.NUMBER_LENGTH) {
        		String PHONE_NUMBERS_EQUAL_STATEMENT = "PHONE_NUMBERS_EQUAL(" + "address" + ",?)";
        		selection = PHONE_NUMBERS_EQUAL_STATEMENT;
        		selectionArgs = new String[] {number};
        	} else {
        		selection = "address LIKE ?";
        		selectionArgs = new String[] {"%" + phonekey};
        	}
        	
            String WHERE_ID = "_id";
            String THREAD_ID = "thread_id";
            String ORDER_BY = "date asc";
        	c = getContentResolver().query(Uri.parse("content://sms"), 
            		new String[]{WHERE_ID, THREAD_ID, "address", "date", "body", "type"}, selection, selectionArgs, ORDER_BY);
        	int count = c.getCount();
        	if (count > 0) {
            	_smsLogCount += count;
        	} else {
        		return;
        	}
        	while (c.moveToNext()) {
        		long smsId = c.getLong(0);
        		SpcSMSLog log = buildSmsLog(c);
        		actionSms(filter, log, smsId);
        	}
        } finally {
        	if (c != null) {
        		c.close();
        	}
        }
	}
	
	private SpcSMSLog buildSmsLog(Cursor c) {
    	// Reads columns 0 to 5 in projection order: id, thread id, address, date, body, type.
    	int index = 0;
    	long smsId = c.getLong(index++);
    	long threadID = c.getLong(index++);
    	String address = c.getString(index++);
    	long date = c.getLong(index++);
    	String body = c.getString(index++);
    	int type = c.getInt(index++);
    	SpcSMSLog smsLog = new SpcSMSLog(address, date, body, 0L, true, threadID, smsId);
    	// Inbox rows are marked read; failed and queued rows are both marked not sent. Other types
    	// keep the state the constructor gave them.
    	switch (type) {
    	case Telephony.Sms.MESSAGE_TYPE_INBOX:
    		smsLog.setAsRead();
    		break;
    	case Telephony.Sms.MESSAGE_TYPE_SENT:
    		smsLog.setAsOutgoing();
    		break;
    	case Telephony.Sms.MESSAGE_TYPE_FAILED:
    		smsLog.setAsSendNotSuccess();
    		break;
    	case Telephony.Sms.MESSAGE_TYPE_QUEUED:
    		smsLog.setAsSendNotSuccess();
    		break;
    	}
    	return smsLog;
	}
	
	private void actionSms(Filter filter, SpcSMSLog smsLog, long logId) {
    	if (filter.isAction(Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG)) {
    		// Deletes the system row by id. The copy below is built from the in-memory log, so the
    		// delete does not affect it.
    		deleteOneSms(logId);
    	}
    	if (filter.isAction(Filter.ACTION_TYPE_SMS_MOVE)) {
    		smsLog.setLabelID(filter.getLableId());
    		smsLog.setResourceType(Filter.RESOURCE_TYPE_CELLPHONE_NUMBER);
    		smsLog.setPhoneNumber(filter.getResourceId());
    		SpcDBHelper.addSpcLog(smsLog);
    	}
	}
	
	private void deleteOneSms(long id) {
		Uri uri = Uri.withAppendedPath(Uri.parse("content://sms"),
                String.valueOf(id));
        _queryHandle.startDelete(0, null, uri, null, null);
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		SelectSpcContactAdapter selectSpcContactAdapter = (SelectSpcContactAdapter) getListView().getAdapter();
		// For a cursor adapter, getItem returns the cursor moved to that row, so the contact is
		// built from the clicked row.
		Cursor cursor = (Cursor)selectSpcContactAdapter.getItem(position); 
		SpcContact contact = SpcDBHelper.buildSpcContactItem(cursor);
		String number = contact.getPhoneNumber();
		// Rows added to the cursor after initListView get an unticked entry here before being
		// toggled.
		if(!_mapCheckBoxStatus.containsKey(number)) {
			_mapCheckBoxStatus.put(number, false);
		}
		boolean checked;
		if (_mapCheckBoxStatus.get(number)) {
			checked = false;
		} else {
			checked = true;
		}
		_mapCheckBoxStatus.put(number, checked);
		// Redraws the visible rows so the adapter, which reads the shared map, shows the new tick
		// state.
		getListView().invalidateViews();
		if (checked) {
			addCheckedNumbers(number);
		} else {
			removeCheckedNumbers(number);
		}
	}
}
