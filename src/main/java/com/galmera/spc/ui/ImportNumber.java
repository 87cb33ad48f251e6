/*
 * Gathers phone numbers for a target named by the "action" extra. The user can type a name and
 * number and confirm, or pick one of four import sources, each of which opens a picker activity
 * with the same action and closes this screen. A typed number is normalized and passed to
 * SpcUtil.showNumbersDialog as a one-item list. The action is read once in initParams and
 * forwarded unchanged on every path.
 */
package com.galmera.spc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmera.spc.R;
import com.galmera.spc.SpcConstant;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.adapter.InputNumberAdapter;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.ui.dialog.ImportDialogHelper;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.StringUtil;
import com.galmera.util.SuperUtil;
import com.galmera.util.ToastUtil;

import java.util.ArrayList;

public class ImportNumber extends Activity {
	private ListView _importList;
	private String _action;
	private TextView _nameView;
	private TextView _numberView;
	ImportDialogHelper _dialogHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpcDBHelper.init(this);
		initParams();

		setContentView(R.layout.input_number);
		setTitle(R.string.import_number);
		initListView();
		initBottomBar();
		initInputArea();
		_dialogHelper = new ImportDialogHelper(this);

		AdMgr.initAd(this);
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
    
	private void initParams() {
		_action = getIntent().getStringExtra("action");
	}

	private void initListView() {

		_importList = (ListView) findViewById(R.id.import_list);
		_importList.setAdapter(new InputNumberAdapter(ImportNumber.this));
		_importList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Positions must match the row order of InputNumberAdapter: 0 batch contacts, 1
				// single contact, 2 call log, 3 SMS; any other position is ignored.
				switch (position) {
				case 0:
					bactchImportFromContacts();
					break;
				case 1:
					addFromContacts();
					break;
				case 2:
					addFromCallLog();
					break;
				case 3:
					addFromSms();
					break;
				}
			}
		});
	}

	private void initInputArea() {
		_numberView = (TextView) findViewById(R.id.number);
		// Opens the phone keypad for the number field; the name field keeps its layout input type.
		_numberView.setInputType(InputType.TYPE_CLASS_PHONE);
		_nameView = (TextView) findViewById(R.id.name);
	}

	/**
	 * The number is normalized by SuperUtil.processCellphone before the empty check, so input that
	 * normalizes to empty also shows the prompt. The name may be empty. The final 0L is passed to
	 * showNumbersDialog unchanged.
	 */
	private void confirmAdd() {
		String name = _nameView.getText().toString();
		String number = SuperUtil.processCellphone(
				_numberView.getText().toString());
		
		if (StringUtil.isEmpty(number)) {
			ToastUtil.alertShort(this, R.string.please_input_phone_number);
		} else {
			ArrayList<String> numbers = new ArrayList<String>();
			numbers.add(number);
			SpcUtil.showNumbersDialog(
					ImportNumber.this, 
					numbers, name, _action, 0L);
		}
	}

	/**
	 * Differs from addFromContacts only in the batch flag. Each picker call finishes this activity
	 * after starting the picker, so going back from the picker does not return here.
	 */
	private void bactchImportFromContacts() {
		Intent i = new Intent(this, ContactFilterList.class);
		i.putExtra("action", _action);
		i.putExtra("import_contact_is_batch_mode", true);
		startActivity(i);
		finish();
	}
	
	private void addFromContacts() {
		Intent i = new Intent(this, ContactFilterList.class);
		i.putExtra("action", _action);
		i.putExtra("import_contact_is_batch_mode", false);
		startActivity(i);
		finish();
	}

	private void addFromSms() {
		Intent i = new Intent(this, SmsFilterList.class);
		i.putExtra("action", _action);
		startActivity(i);
		finish();
	}

	private void addFromCallLog() {
		Intent i = new Intent(this, CallLogFilterList.class);
		i.putExtra("action", _action);
		startActivity(i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SpcConstant.INTENT_REQUEST_CODE_IMPORT_NUMBER:
			if (resultCode == Activity.RESULT_OK) {
				ToastUtil.alertShort(this, R.string.add_successful);
				finish();
			}
			break;
		}
	}

	/**
	 * The left bar confirms the typed entry; the right bar closes the screen without adding
	 * anything.
	 */
	protected void initBottomBar() {
		View leftBottomButton = findViewById(R.id.left_bar);
		((ImageView) findViewById(R.id.left_bar_icon)).setImageResource(R.drawable.confirm);
		leftBottomButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				confirmAdd();
			}
		});

		View rightBottomButton = findViewById(R.id.right_bar);
		((ImageView) findViewById(R.id.right_bar_icon)).setImageResource(R.drawable.cross);
		rightBottomButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
