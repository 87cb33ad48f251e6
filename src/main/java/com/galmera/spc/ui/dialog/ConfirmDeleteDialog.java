/*
 * Activity used as a dialog to confirm removing a number from the app's filters and contact list,
 * with checkboxes to add the number back to the phone's contacts and to restore its SMS log.
 * Number, name and hasSmsLog come from intent extras in onCreate, which also hides restore options
 * that cannot apply. Confirming with no number only calls
 * FilterManager.INSTANSE.setUnkownSource(null). With a number and no SMS restore, the delete runs
 * on the UI thread. With SMS restore, the delete and SmsUtil.restoringSms run in a
 * ProgressableTask whose cancel path falls back to a plain delete, and each confirm path ends by
 * finishing the activity.
 */
package com.galmera.spc.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.R;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.SmsUtil;
import com.galmera.util.ContactHelper;
import com.galmera.util.ProgressableRunnable;
import com.galmera.util.ProgressableTask;
import com.galmera.util.StringUtil;

public class ConfirmDeleteDialog extends Activity {
	
	
	/**
	 * These defaults are replaced by the intent extras in initParams before any view reads them.
	 */
	private String _number ="";
	private String _name="";
	private boolean _hasSmsLog=false;
	
	private CheckBox _resotreSmsCheckBox;
	private CheckBox _restoreNumberCheckBox;
	
	/**
	 * Written by the task's run once the restore returns and read by onCancel, so it is volatile
	 * to make that write visible across threads.
	 */
	private volatile boolean _isEndProcess=false;

	// Set once the number is added back to the phone's contacts, so a cancel during the restore
	// does not add it a second time.
	private boolean _isNumberRestored=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_delete_dialog);
		// initParams must run first, because initViews, initTitle and delete all read the fields
		// it fills.
		initParams();
		initViews();
		initTitle();
		initCheckBox();
		initButtons();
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



	private void initViews() {
		View restoreSmsView = findViewById(R.id.restore_sms);
		View restoreContactView = findViewById(R.id.restore_contact);
		// Without a number, neither restoring SMS nor restoring the contact has anything to act
		// on, so both options are hidden.
		if(StringUtil.isEmpty(_number)){
			restoreSmsView.setVisibility(View.GONE);
			restoreContactView.setVisibility(View.GONE);
		}
		if(!_hasSmsLog){
			restoreSmsView.setVisibility(View.GONE);
		}
	}



	private void initParams() {
		_number = getIntent().getStringExtra("number");
		_name= getIntent().getStringExtra("name");
		_hasSmsLog = getIntent().getBooleanExtra("hasSmsLog",false);
	}



	private void initTitle() {
		String titleDesc =getString(R.string.confirm_delete_number); 
		// The name is preferred in the title; with an empty name the title becomes the confirm
		// text, a space, and the number.
		if(StringUtil.isEmpty(_name)){
			setTitle(titleDesc +" "+_number);
		}else{
			setTitle(titleDesc+" "+_name);
		}
		
	}

	
	private void initCheckBox() {
		_resotreSmsCheckBox = (CheckBox) findViewById(R.id.restore_sms_checkbox);
		_restoreNumberCheckBox = (CheckBox) findViewById(R.id.restore_number_checkbox);
	}

	private void initButtons() {
		Button nextButton = (Button) findViewById(R.id.btn_confirm);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				delete();
			}
		});
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

	}
	
	private void delete() {
		if(StringUtil.isEmpty(_number)){
			FilterManager.INSTANSE.setUnkownSource(null);
			finish();
		}else{
			final boolean isRestoreNumber = _restoreNumberCheckBox.isChecked();
			boolean isRestoreSms = _resotreSmsCheckBox.isChecked();
			// The SMS path runs asynchronously and finishes the activity itself, so it is not
			// followed by finish here.
			if(isRestoreSms){
				deleteWithSmSLog(_number,isRestoreNumber);
			}else{
				// Passes true for isClearLog, whereas the SMS-restore worker passes false.
				deleteNumber(true, isRestoreNumber);
				finish();
			}
		}
		
	}
	
	private void deleteWithSmSLog(final String number, final boolean isRestoreNUmber){
		ProgressableRunnable progressable = new ProgressableRunnable(){
			@Override
			public void onCancel() {
				// A cancel that arrives before the worker has finished repeats the delete with
				// isClearLog true; the restored flag keeps the contact from being added twice.
				if(!_isEndProcess){
					deleteNumber(true, isRestoreNUmber);
				}
				finish();
			}

			@Override
			public void run() {
				// Deletes before restoring SMS, passing false for isClearLog, unlike the direct
				// path.
				deleteNumber(false, isRestoreNUmber);
				SmsUtil.restoringSms(getContentResolver(),number);
				// Set only after the SMS restore returns, so a cancel before that point still runs
				// the fallback delete.
				_isEndProcess=true;
				finish();
			}
		};
		ProgressableTask task = new ProgressableTask(this,
				progressable, R.string.restoring_sms_title, R.string.wait,
				R.string.cancel);
		task.start();
	}
	
	/**
	 * A failure to add the contact back is logged and does not undo removing the filter and
	 * contact entry. The worker and a cancel on the UI thread may both call it; the contact is
	 * added back once.
	 */
	private synchronized void deleteNumber(boolean isClearLog, boolean isRestoreNumber){
		FilterManager.INSTANSE.removeFilter(_number,isClearLog);
		SpcContactManager.INSTANSE.deleteNumber(_number);
		if(isRestoreNumber && !_isNumberRestored){
			// Set before the add is attempted, so a failed add is logged once and not retried by a
			// later call.
			_isNumberRestored=true;
			try {
				ContactHelper.getContactInstance().addContact(this, _name, _number);
			} catch (Exception e) {
				LoggerFactory.logger.error(getClass(), e);
			}
		}
	}
}
