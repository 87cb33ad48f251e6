/*
 * Pairs the three rule titles with the three filters read in the constructor. For each rule,
 * getView shows a check box and a one-line summary. That summary is the disabled text when the
 * filter is null, the block type for the unknown-source rule, or the stored conditions for the
 * other two rules.
 */
package com.galmera.spc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmera.spc.R;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.util.SpcUtil;

/**
 * The three fixed block rules, in the order BlockFilters.getFilter reads them: 0 unknown source,
 * 1 number prefix, 2 SMS keywords. A rule is enabled when its filter is not null. BlockFilters
 * builds a new adapter after each change, so the filters are read once here.
 */
public class BlockFiltersAdapter extends BaseAdapter
{
	private Context _ctx;
	private Filter[] _filters;
	private int[] _nameRes = new int[]{
			R.string.block_unknown_number,
			R.string.block_by_number_prefix,
			R.string.block_by_keywords};

	public BlockFiltersAdapter(Context ctx)
	{
		_ctx = ctx;
		_filters = new Filter[]{
				FilterManager.INSTANSE.getUnkownSource(),
				FilterManager.INSTANSE.getNumberContains(),
				FilterManager.INSTANSE.getSMSKeywords()};
	}

	@Override
	public int getCount()
	{
		// The count comes from the title array, which has the same three entries as _filters.
		return _nameRes.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null for a disabled rule.
		return _filters[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = ((LayoutInflater)_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.block_filters_row, parent, false);
		TextView title = (TextView)view.findViewById(R.id.title);
		TextView discription = (TextView)view.findViewById(R.id.discription);
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.check_box);
		// The row click opens the context menu, so the box only shows the state.
		checkBox.setFocusable(false);
		checkBox.setClickable(false);

		title.setText(_nameRes[position]);
		Filter filter = _filters[position];
		checkBox.setChecked(filter != null);
		if (filter == null)
		{
			discription.setText(R.string.disable);
		}
		else if (position == 0)
		{
			discription.setText(SpcUtil.getBlockTypeWords(filter));
		}
		else
		{
			// The conditions are stored comma-terminated, e.g. "ad,win," shows as "ad, win".
			String conditions = filter.getRegex();
			if (conditions.endsWith(","))
			{
				// Strips just one trailing comma; a condition string without one is shown as
				// stored, with each comma widened to ", ".
				conditions = conditions.substring(0, conditions.length() - 1);
			}
			discription.setText(conditions.replace(",", ", "));
		}
		return view;
	}
}
