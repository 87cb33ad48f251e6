/*
 * Lets the user edit the text conditions of one spam filter, either number prefixes or message
 * keywords, chosen by the int extra "edit_conditions". onCreate reads that type first and then
 * uses it to pick the introduction, the titles, and which stored filter from the shared
 * FilterManager fills the rows. Each condition is an inflated row in _entryList that can be added
 * or deleted. On confirm, the rows' text is gathered into _conditionSet and written to the filter
 * of the same type, and then the activity finishes.
 */
package com.galmera.spc.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmera.spc.R;
import com.galmera.spc.SpcConstant;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.util.StringUtil;
import com.galmera.util.ToastUtil;

import java.util.HashSet;
import java.util.Set;

public class EditConditions extends Activity {

	private Button _cancelButton;

	private Button _confirmButton;

	/**
	 * Stays -1 when the extra is absent. Then no switch here matches, so no text, title or filter
	 * is set, and confirm skips saving but still shows the created toast and finishes.
	 */
	private int _type = -1;

	private TextView _introduction;

	private FilterManager _fm = FilterManager.INSTANSE;

	/**
	 * Null until initEntries finds a stored filter. If it is still null on confirm, the save
	 * methods generate a new one from the collected set.
	 */
	private Filter _filter;

	private LinearLayout _entryList;

	private LayoutInflater _inflater;

	private TextView _title;

	private View _addButton;

	/**
	 * Holds the lowercased text of each non-blank row. Because it is a set, rows such as "Win" and
	 * "win" are kept once.
	 */
	private Set<String> _conditionSet = new HashSet<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_conditions);
		// Must run first, because every later init step switches on _type.
		initParams();
		initIntroduction();
		// Must run before setTitle, which writes into the _title view found here.
		initTitleBar();
		setTitle();
		// Must run before initEntries, because addEntry inflates into _entryList with _inflater.
		initLayoutInflater();
		initButtons();
		initEntries();
	}

	@Override
	public void onResume() {
		// onPause records this class name, and here the same name is passed to HistoryViewStack to
		// check for a return from another app.
		HistoryViewStack.isBackFromOtherApp(this, EditConditions.this.getClass().getName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		HistoryViewStack.setPausedActivityName(EditConditions.this.getClass().getName());
		super.onPause();
	}

	private void initButtons() {
		_cancelButton = (Button) findViewById(R.id.cancel_button);
		_confirmButton = (Button) findViewById(R.id.confirm_button);

		_cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditConditions.this.finish();

			}
		});

		_confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				collectConditions();
				// Blank rows add nothing, so the set is empty when no row has text.
				if (_conditionSet.size() == 0) {
					ToastUtil.alertLong(EditConditions.this, R.string.can_not_create_fitler);
				} else {
					switch (_type) {
					case SpcConstant.INTENT_VALUE_NUMBER_PREFIX:
						saveNumberPrefixFilter();
						break;
					case SpcConstant.INTENT_VALUE_MESSAGE_KEYWORDS:
						saveMessageKeywordsFilter();
						break;
					}
					ToastUtil.alertLong(EditConditions.this, R.string.filter_created);
					EditConditions.this.finish();
				}

			}
		});

	}

	protected void saveMessageKeywordsFilter() {
		if (_filter == null) {
			// No keywords filter was stored, so a new one is generated under the spam label from
			// the collected set.
			_filter = _fm.generateSMSkeywords(_fm.getSpamLabelID(), true, true, _conditionSet);
		}
		// Runs for both a reused and a newly generated filter before the manager stores it.
		_filter.setRegx(_conditionSet);
		_fm.setSMSKeywords(_filter);
	}

	private void saveNumberPrefixFilter() {
		if (_filter == null) {
			// Same flow as for keywords, stored through setNumberContains, the slot that
			// initEntries reads with getNumberContains.
			_filter = _fm.generateNumberStartWith(_fm.getSpamLabelID(), true, true, true, _conditionSet);
		}
		_filter.setRegx(_conditionSet);
		_fm.setNumberContains(_filter);

	}

	private void initLayoutInflater() {
		_inflater = getLayoutInflater();
		_entryList = (LinearLayout) findViewById(R.id.entry_list);

	}

	private void initParams() {
		_type = getIntent().getIntExtra("edit_conditions", -1);
	}

	private void initEntries() {
		switch (_type) {
		case SpcConstant.INTENT_VALUE_NUMBER_PREFIX:
			_filter = _fm.getNumberContains();
			break;
		case SpcConstant.INTENT_VALUE_MESSAGE_KEYWORDS:
			_filter = _fm.getSMSKeywords();
			break;
		}
		// Each saved condition becomes one pre-filled row. With no stored filter, the list starts
		// empty.
		if (_filter != null)
			for (String s : _filter.getRegexSet()) {
				addEntry(s);
			}

	}

	private void initIntroduction() {
		_introduction = (TextView) findViewById(R.id.introduction);
		switch (_type) {
		case SpcConstant.INTENT_VALUE_NUMBER_PREFIX:
			_introduction.setText(R.string.number_prefix_introduction);
			break;
		case SpcConstant.INTENT_VALUE_MESSAGE_KEYWORDS:
			_introduction.setText(R.string.message_keywords_introduction);
			break;
		}
	}

	private void initTitleBar() {
		_title = (TextView) findViewById(R.id.title);
		// The view with id separator acts as the add control and appends a blank row.
		_addButton = findViewById(R.id.separator);
		_addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addEntry("");
			}
		});
	}

	private void setTitle() {
		// Activity.setTitle(int) sets the window title, while _title shows the label inside the
		// layout.
		switch (_type) {
		case SpcConstant.INTENT_VALUE_NUMBER_PREFIX:
			setTitle(R.string.set_number_prefix);
			_title.setText(R.string.number_prefix);
			break;
		case SpcConstant.INTENT_VALUE_MESSAGE_KEYWORDS:
			setTitle(R.string.set_message_keywords);
			_title.setText(R.string.message_keywords);
			break;
		}

	}

	private void addEntry(String condition) {
		// Inflated against _entryList for its layout params but not attached, then added
		// explicitly on the next line.
		final View entry = _inflater.inflate(R.layout.condition_entry, _entryList, false);
		_entryList.addView(entry);
		// Blank rows from the add control keep the layout's default text.
		if (!StringUtil.isEmpty(condition)) {
			TextView data = (TextView) entry.findViewById(R.id.data);
			data.setText(condition);
		}
		ImageButton deleteButton = (ImageButton) entry.findViewById(R.id.delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes only the row captured as entry, so collectConditions no longer sees it.
				_entryList.removeView(entry);

			}
		});
	}

	private void collectConditions() {
		for (int i = 0; i < _entryList.getChildCount(); i++) {
			View entry = _entryList.getChildAt(i);
			TextView data = (TextView) entry.findViewById(R.id.data);
			String condition = data.getText().toString();
			// trim is used only for the blank check. The stored value keeps its spaces, so " 138"
			// is saved as " 138", only lowercased.
			if (StringUtil.isNotEmpty(condition.trim())) {
				_conditionSet.add(condition.toLowerCase());
			}
		}
	}

}
