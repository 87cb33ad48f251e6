/*
 * Shows the device's contacts in a list narrowed by a name box, so numbers can be imported as
 * blacklist or private-conversation entries according to the "action" extra. In single mode a tap
 * opens a dialog of that contact's numbers. In batch mode each tap flips a check state kept per
 * contact id in _mapCheckBoxStatus, which the adapter shares, and records or drops the number in
 * _checkedNumbers. The Next button is enabled only while that map holds something; on click it
 * writes a filter and a contact record per checked number, then closes. onCreate reads the mode
 * before building the bottom bar and the adapter, since both take it.
 */
package com.galmera.spc.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.R;
import com.galmera.spc.SpcConstant;
import com.galmera.spc.adapter.ContactFilterListAdapter;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContact;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.util.DialogHelper;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.ContactHelper;
import com.galmera.util.ContactListHelper;
import com.galmera.util.Pair;
import com.galmera.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ContactFilterList extends ListActivity implements AdapterView.OnItemClickListener {

	private ListView _listView;
	private ContactFilterListAdapter _contactsAdapter;
	private EditText _nameFilter;
	private String _action;
	/**
	 * Checked numbers keyed by phone number, each paired with the contact name and contact id; a
	 * later put for the same number replaces the earlier pair.
	 */
	private HashMap<String, Pair<String, Long>> _checkedNumbers = new HashMap<String, Pair<String, Long>>();
	private boolean _isBatchMode;
	private View _bottomBar;
	private Button _nextButton;
	private Button _cancelButton;
	/**
	 * Check state per contact id, handed to the adapter so rows draw their check boxes from it;
	 * every id in the cursor starts as false.
	 */
	private Map<Long, Boolean> _mapCheckBoxStatus = new HashMap<Long, Boolean>();
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		SpcDBHelper.init(this);
		initParams();
		setContentView(R.layout.contact_filter_list);
		setTitle(R.string.import_number_from_contacts);
		initBottomBar();
		init();
		initEditText();
	}

	private void initParams() {
		_isBatchMode = getIntent().getBooleanExtra(
				"import_contact_is_batch_mode", false);
	}

	private void initBottomBar() {
		_bottomBar = findViewById(R.id.bottom_bar);
		// In single mode the buttons are never looked up, so _nextButton stays null; within this
		// class addCheckedNumbers and removeCheckedNumbers, which touch it, are called only from
		// the batch branch of onItemClick.
		if (!_isBatchMode) {
			_bottomBar.setVisibility(View.GONE);
			return;
		}
		_bottomBar.setVisibility(View.VISIBLE);
		_nextButton = (Button) findViewById(R.id.btn_next);
		_nextButton.setEnabled(false);
		_cancelButton = (Button) findViewById(R.id.btn_cancel);
		_cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		_nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any other action writes nothing, yet the success toast still shows and the
				// screen still closes.
				if ("blacklist".equals(_action)) {
					batchAddToBlacklist();
				} else if ("conversation".equals(_action)) {
					batchAddToPrivateConversation();
				}
				ToastUtil.alertLong(ContactFilterList.this, R.string.batch_import_success);
				finish();
			}
		});

	}
	private void batchAddToBlacklist() {
		// One filter object is built with an empty resource id and reused; each pass sets its
		// resource id to the current number before adding it.
		Filter filter = FilterManager.INSTANSE.generateBlackListFilter("", true, true);
		Set<String> keySet = _checkedNumbers.keySet();
		for (String number : keySet) {
			Pair<String, Long> pair = _checkedNumbers.get(number);
			String name = pair.getKey();
			long peopleId = pair.getValue();
			SpcContact contact = new SpcContact(name, number, SpcContact.CONTACT_STATUS_USER_BLOCKED, peopleId);
			filter.setResourceId(number);
			FilterManager.INSTANSE.addNumberBasedFilter(filter);
			SpcContactManager.INSTANSE.addNumber(contact);
		}
	}
	private void batchAddToPrivateConversation() {
		// Same loop as batchAddToBlacklist, but with a conversation filter and the conversation
		// contact status.
		Filter filter = FilterManager.INSTANSE.generateConversationFiltet("", true, true);
		Set<String> keySet = _checkedNumbers.keySet();
		for (String number : keySet) {
			Pair<String, Long> pair = _checkedNumbers.get(number);
			String name = pair.getKey();
			long peopleId = pair.getValue();
			SpcContact contact = new SpcContact(name, number,
					SpcContact.CONTACT_STATUS_USER_CONVERSATION,
					peopleId);
			filter.setResourceId(number);
			FilterManager.INSTANSE.addNumberBasedFilter(filter);
			SpcContactManager.INSTANSE.addNumber(contact);
		}
	}

	@Override
	public void onResume() {
		HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
		super.onResume();
		// Requerying on every resume refreshes the list after contacts change elsewhere; the
		// adapter must already exist, which onCreate guarantees.
		_contactsAdapter.getCursor().requery();
	}

	@Override
	protected void onPause() {
		HistoryViewStack.setPausedActivityName(getClass().getName());
		super.onPause();
	}

	private void init() {
		_listView = (ListView) findViewById(android.R.id.list);
		_listView.setOnItemClickListener(this);
		_contactsAdapter = initContactListView();
		_listView.setAdapter(_contactsAdapter);
		Intent intent = getIntent();
		_action = intent.getStringExtra("action");

	}

	private ContactFilterListAdapter initContactListView() {
		Cursor cursor = fetchPeopleCursor(this);
		// This pass walks the cursor to its end to seed every contact id as unchecked before the
		// cursor is handed to the adapter.
		if (cursor!=null) {
			while(cursor.moveToNext()){
				long peopleId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				this._mapCheckBoxStatus.put(peopleId, false);
			}
		}
		startManagingCursor(cursor);
		ContactFilterListAdapter contactsAdapter = new ContactFilterListAdapter(this,
				cursor,this._isBatchMode,this._mapCheckBoxStatus);
		return contactsAdapter;

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		// Single mode: the dialog gets the row's displayed name as title, every number stored for
		// contact id, the action and the id.
		if (!_isBatchMode) {
			TextView nameField = (TextView) v.findViewById(R.id.field_name);
			String title = nameField.getText().toString();
			CharSequence[] numbersNames = ContactHelper.getContactInstance()
					.getNumbers(this, id);
			ArrayList<String> numbers = new ArrayList<String>();
			for (int i = 0; i < numbersNames.length; i++) {
				numbers.add(numbersNames[i].toString());
			}
			SpcUtil.showNumbersDialog(this, numbers, title, this._action, id);
		} else {
			ContactFilterListAdapter adapter = (ContactFilterListAdapter) getListView()
					.getAdapter();
			Cursor cursor = (Cursor) adapter.getItem(position);
			ContactListHelper contact = new ContactListHelper(this, cursor);
			String name = contact.getFirstLine(R.string.unknown_contact);
			String number = contact.getSecondLine();
			long peopleId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			// An id missing from the seeded map, such as a contact that appeared after a requery,
			// starts as unchecked.
			if (!_mapCheckBoxStatus.containsKey(peopleId)) {
				_mapCheckBoxStatus.put(peopleId, false);
			}
			//take the reversed status
			boolean isChecked = !_mapCheckBoxStatus.get(peopleId);
			_mapCheckBoxStatus.put(peopleId, isChecked);
			// Redrawing all visible rows lets their check boxes pick up the flipped state from the
			// shared map.
			this.getListView().invalidateViews();
			if (isChecked) {
				// An already filtered number only raises a warning, which the user can silence
				// under the "override_filter" key; it is still checked and imported.
				if (SpcUtil.isInFilters(number)) {
					DialogHelper.showTipsWithNerverAskMeDialog(this, R.string.overwrite_existing_filter, "override_filter");
				}
				// Entries are keyed by number: if two contacts share a number, checking both
				// leaves one entry, and unchecking either removes it while the other row still
				// shows checked.
				addCheckedNumbers(number, name, peopleId);
			} else {
				removeCheckedNumbers(number);
			}

		}
	}

	/**
	 * Builds the same cursor the list is made from, passing null as the second argument.
	 */
	public final static Cursor fetchPeopleCursor(Context ctx) {
		final ContactHelper contact = ContactHelper.getContactInstance();
		return contact.fetchPeopleCursor(ctx, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Only RESULT_OK for the import request closes the list with a toast; other results
			// leave it open.
			case SpcConstant.INTENT_REQUEST_CODE_IMPORT_NUMBER : {
				if (resultCode == RESULT_OK) {
					ToastUtil.alertShort(this, R.string.add_successful);
					finish();
				}
				break;
			}
		}
	}

	private void initEditText() {
		_nameFilter = (EditText) findViewById(R.id.name_filter);
		_nameFilter.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each change refilters by the whole current text of the box, not by the changed
				// part s.
				if (_contactsAdapter != null) {
					final android.widget.Filter nameFilter = _contactsAdapter.getFilter();
					nameFilter.filter(_nameFilter.getText().toString());
				}
			}
		});
		Button clear = (Button) findViewById(R.id.clear);
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, so the filter reruns with an empty
				// string.
				_nameFilter.setText("");
			}
		});

	}

	public void addCheckedNumbers(String number, String name, long peopleId) {
		Pair<String, Long> pair = new Pair<String, Long>(name, peopleId);
		this._checkedNumbers.put(number, pair);
		onCheckedNumberChanged();
	}

	public void removeCheckedNumbers(String number) {
		this._checkedNumbers.remove(number);
		onCheckedNumberChanged();
	}

	private void onCheckedNumberChanged() {
		LoggerFactory.logger.error(ContactFilterListAdapter.class,"onCheckedNumberChanged");
		// For example, checking one number enables Next, and unchecking it again drops the size to
		// 0 and disables it.
		if (_checkedNumbers.size() > 0) {
			_nextButton.setEnabled(true);
		} else {
			_nextButton.setEnabled(false);
		}
	}


}
