/*
 * Shows three fixed filter rows and lets the user switch and edit them from a context menu, which
 * a tap also opens. Positions 0 to 2 are the unknown-source, number-contains and SMS-keyword
 * filters, read from the FilterManager singleton. A null filter means the rule is off: enabling
 * position 0 builds and stores a filter at once, while positions 1 and 2 open EditConditions to
 * collect their conditions. Disabling asks for confirmation and then sets the filter to null. The
 * adapter is rebuilt on every resume and after each change, so the rows follow FilterManager's
 * current state.
 */
package com.galmera.spc.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.galmera.spc.R;
import com.galmera.spc.SpcConstant;
import com.galmera.spc.adapter.BlockFiltersAdapter;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.util.DialogAction;
import com.galmera.spc.util.DialogHelper;

public class BlockFilters extends ListActivity{
	private FilterManager _filterManager = FilterManager.INSTANSE;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpcDBHelper.init(this);

		setContentView(R.layout.block_filters);
		initBottomBar();
	}
	
	@Override
	public void onResume() {
		HistoryViewStack.isBackFromOtherApp(this,getClass().getName());
		super.onResume();
		// Built here rather than in onCreate so changes made in EditConditions show when the user
		// returns.
		initListView();
	}
	@Override
	protected void onPause() {
		HistoryViewStack.setPausedActivityName(this.getClass().getName());
		super.onPause();
	}
	
	private void initListView() {
		BlockFiltersAdapter adapter = new BlockFiltersAdapter(this);
		this.setListAdapter(adapter);
		registerForContextMenu(getListView());
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				openContextMenu(view);
			}});
	}   
		
	private void refreshView() {
		BlockFiltersAdapter adapter = new BlockFiltersAdapter(this);
		this.setListAdapter(adapter);
	}
		
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.options);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Null means this filter is off, so the switch item offers enable; otherwise it offers
		// disable.
		final Filter filter = getFilter(info.position);
		MenuItem switchItem = menu.add(R.string.enable);
		if (filter == null) {
			switchItem.setTitle(R.string.enable_filter);
		} else {
			switchItem.setTitle(R.string.disable_filter);
		}
		switchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switchFilter(info.position, filter);
				// Runs right after switchFilter returns, before any confirmation dialog is
				// answered, so the disable path refreshes again itself.
				refreshView();
				return true;
			}
		});	
		
		// Only positions 1 and 2 get an edit item, and only while their filter exists; the
		// unknown-source row at 0 never gets one.
		if (info.position >0) {
			if (filter != null) {
				MenuItem editItem = menu.add(R.string.edit_filter);
				editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						editFilter(info.position);
						return true;
					}
				});

			}
		}
	}
	
	private Filter getFilter(int position) {
		Filter filter = null;
		// Any position other than 0, 1 or 2 yields null, which switchFilter and editFilter then
		// leave without action.
		switch (position) {
		case 0://unkown filter
			filter = _filterManager.getUnkownSource();
			break;
		case 1://digit contains filter
			filter = _filterManager.getNumberContains();
			break;
		case 2://sms keywrods
			filter = _filterManager.getSMSKeywords();
			break;

		default:
			break;
		}
		return filter;
	}
	
	private void switchFilter(final int position, Filter filter) {
		if (filter == null) {
	
			switch (position) {
			case 0://unkown filter
				enbaleUnkownSourceFilter();
				break;
			case 1://digit contains filter
				gotoEditConditions(SpcConstant.INTENT_VALUE_NUMBER_PREFIX);
				break;
			case 2://sms keywrods
				gotoEditConditions(SpcConstant.INTENT_VALUE_MESSAGE_KEYWORDS);
				break;

			default:
				break;
			}
		} else {
			// Deferred until the user confirms; setting a filter to null in FilterManager turns
			// that rule off.
			DialogAction action = new DialogAction(){
				public void doAction() {
					switch (position) {
					case 0://unkown filter
						_filterManager.setUnkownSource(null);
						break;
					case 1://digit contains filter
						_filterManager.setNumberContains(null);
						break;
					case 2://sms keywrods
						_filterManager.setSMSKeywords(null);
						break;

					default:
						break;
					}
					refreshView();
				}
			};
			DialogHelper.show2ButtonDialog(this, R.string.confirm_delete_filter, R.string.alert, R.string.confirm, R.string.cancel, action,null);
		}
	}
	
	private void editFilter(int position) {
		switch (position) {
		case 1://digit contains filter
			gotoEditConditions(SpcConstant.INTENT_VALUE_NUMBER_PREFIX);
			break;
		case 2://sms keywrods
			gotoEditConditions(SpcConstant.INTENT_VALUE_MESSAGE_KEYWORDS);
			break;

		default:
			break;
		}
	}

	
	private void enbaleUnkownSourceFilter() {
		// Built with the spam label id and all three boolean options set to true, then stored as
		// the active unknown-source filter.
		Filter filter = FilterManager.INSTANSE.generateBlockUnknownSourceFilter(
				_filterManager.getSpamLabelID(),
				true, true, true);
		FilterManager.INSTANSE.setUnkownSource(filter);
	}
	
	private void gotoEditConditions(int type) {
		Intent i = new Intent(this, EditConditions.class);
		// The constant stored under "edit_conditions" selects either the number-prefix or the
		// message-keyword conditions.
		i.putExtra("edit_conditions", type);
		startActivity(i);
	}	
	
	protected void initBottomBar() {
		View leftBottomButton = findViewById(R.id.left_bar);
		View rightBottomButton = findViewById(R.id.right_bar);

		rightBottomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Only the right button is used here; it closes the screen.
		leftBottomButton.setVisibility(View.GONE);		
		
	}
	
}
