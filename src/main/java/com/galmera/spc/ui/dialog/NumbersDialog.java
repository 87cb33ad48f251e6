/*
 * Activity used as a dialog that lists a contact's numbers with checkboxes so some of them can be
 * chosen for import. The chosen numbers are kept in a set, filled only through the public
 * addCheckedNumbers and removeCheckedNumbers. Next copies that set and, depending on the action
 * extra, opens the block-type dialog, adds the numbers to a private conversation through
 * ImportDialogHelper, or hands them to SpcUtil.setCurrentSelected. Two checkboxes choose whether
 * to import SMS and whether to delete the numbers from the phone contact, and ticking either shows
 * a tip dialog.
 */
package com.galmera.spc.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.galmera.spc.R;
import com.galmera.spc.SpcConstant;
import com.galmera.spc.adapter.NumbersCheckAdapter;
import com.galmera.spc.util.DialogHelper;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class NumbersDialog extends Activity {
	
	private ArrayList<String> _numbers;
	/**
	 * A set, so checking the same number twice keeps one entry, and its iteration order need not
	 * follow the list's order.
	 */
	private HashSet<String> _checkedNumbers = new HashSet<String>();
	
	private CheckBox _importSmsCheckBox;
	private CheckBox _deleteNumberCheckBox;
	private String _name="";
	/**
	 * Compared in next against "blacklist" and "conversation"; any other value, including a
	 * missing extra, takes the last branch.
	 */
	private String _action ="";

	private ImportDialogHelper _dialogHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.numbers_dialog);
		initDialogHelper();
		initTitle();
		initNumberList();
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



	public void addCheckedNumbers(String number){
		_checkedNumbers.add(number);
	}
	
	public void removeCheckedNumbers(String number){
		_checkedNumbers.remove(number);
	}

	private void initDialogHelper() {
		_action= getIntent().getStringExtra("action");
		_dialogHelper =new ImportDialogHelper(this);
	}
	
	private void initTitle() {
		_name = getIntent().getStringExtra("name");
		String titleDesc =getString(R.string.choose_numbers); 
		if(StringUtil.isEmpty(_name)){
			setTitle(titleDesc);
		}else{
			setTitle(titleDesc+" ("+_name+")");
		}
	}
	
	private void initNumberList(){
		ListView numberList = (ListView) findViewById(R.id.number_list);
		_numbers = getIntent().getStringArrayListExtra("numbers");
		// The adapter gets this activity along with the numbers from the intent.
		NumbersCheckAdapter adapter = new NumbersCheckAdapter(this, _numbers);
		numberList.setAdapter(adapter);
	}
	
	private void initCheckBox() {
		_importSmsCheckBox = (CheckBox) findViewById(R.id.import_sms_checkbox);
		_importSmsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if(isChecked){
					DialogHelper.showTipsWithNerverAskMeDialog(NumbersDialog.this, R.string.import_sms, "import_sms_tips");
				}
			}
			
		});
		_deleteNumberCheckBox = (CheckBox) findViewById(R.id.delete_number_checkbox);
		_deleteNumberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if(isChecked){
					DialogHelper.showTipsWithNerverAskMeDialog(NumbersDialog.this, R.string.delete_number_prompt, "delete_number_tips");
				}
			}
			
		});
	}

	private void initButtons() {
		// Falls back to -1 when the intent carries no peopleId.
		final long peopleId = getIntent().getLongExtra("peopleId", -1);

		Button nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				next(peopleId);
			}
		});
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

	}
	
	
	private void next(long peopleId){
		// Copies the checked set into a list in the set's iteration order.
		List<String> numbers= new ArrayList<String>();
		for (Iterator<String> it = _checkedNumbers.iterator();it.hasNext();) {
			String item = it.next();
			numbers.add(item);
		}
		// With nothing checked, Next does nothing and the dialog stays open.
		if(numbers.size()>0){
			if("blacklist".equals(_action)){
				showBlockTypeDialog(numbers, peopleId);
			}else if("conversation".equals(_action)){
				addToPrivateConversation(numbers, peopleId);
			}else{
				// The equals calls are made on the literals, so a null action reaches this branch
				// instead of throwing.
				SpcUtil.setCurrentSelected(NumbersDialog.this,numbers,_name);
			}
		}
	}


	private void showBlockTypeDialog(final List<String> numbers, final long peopleId) {
		// The SMS checkbox is read at the moment Next is tapped, not when it is toggled.
		final boolean isImportSms = _importSmsCheckBox.isChecked();
		_dialogHelper.showBlockTypeDialog(numbers, _name, peopleId, isImportSms,getDeletType());
	}


	private void addToPrivateConversation(final List<String> numbers,
			final long peopleId) {
		final boolean isImportSms = _importSmsCheckBox.isChecked();
		_dialogHelper.addToPrivateConversation(numbers, _name, peopleId, isImportSms,getDeletType());
	}
	
	
	// 3: delete the whole contact, 2: delete only the checked numbers, 1: delete nothing
	private int getDeletType(){
		final boolean isDelete = _deleteNumberCheckBox.isChecked();
		// Compares sizes only: with 3 numbers listed and the delete box ticked, checking all 3
		// deletes the whole contact, while checking 2 deletes just those 2 numbers.
		return isDelete ? (_numbers.size() == _checkedNumbers.size() ? SpcConstant.IMPORT_NUMBER_DELETE_CONTACT
				: SpcConstant.IMPORT_NUMBER_DELETE_NUMBER)
				: SpcConstant.IMPORT_NUMBER_NOT_DELETE;
	}
}
