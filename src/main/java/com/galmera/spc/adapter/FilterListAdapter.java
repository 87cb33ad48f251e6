/*
 * Fills list rows for filters read from a cursor, each showing a name, the filter's resource
 * value, its label and a new-message marker. newView caches the four text views in a tag holder.
 * bindView rebuilds the filter from the cursor row and looks up a contact name for the resource
 * value. For unknown-source, number-prefix and keyword filters it replaces that name with a fixed
 * string. The label and the new-message state are fetched from the database helper for each bound
 * row.
 */
package com.galmera.spc.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.galmera.spc.R;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.Label;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.util.StringUtil;

public class FilterListAdapter extends ResourceCursorAdapter
{	
	public FilterListAdapter(Context ctx, Cursor c)
	{
		super(ctx, R.layout.filter_list_row, c);		
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		Filter filter = SpcDBHelper.buildFilterItem(cursor);
		String number = filter.getResourceId();
		// The contact lookup runs for every filter, but the three special resource types below
		// overwrite its result, so only other types can show a contact name.
		String name = SpcContactManager.INSTANSE.getNameByNumber(number);
		//unknown source
		if(filter.getResourceType() == Filter.RESOURCE_TYPE_UNKOWN_SOURCE)
		{
			name = context.getString(R.string.unknown_source);
		}
		//number prefix
		else if(filter.getResourceType() == Filter.RESOURCE_TYPE_NUMBER_CONTAINS)
		{
			name = context.getString(R.string.number_prefix);
		}
		//keyword
		else if(filter.getResourceType() == Filter.RESOURCE_TYPE_SMS_KEYWORDS)
		{
			name = context.getString(R.string.message_keywords);
		}
		Label lable = SpcDBHelper.fetchLableById(filter.getLableId());		
		
		FilterListRowViews views = (FilterListRowViews)view.getTag();
		
		//display name and number
		if(StringUtil.isEmpty(name))
		{
			// With no name, the resource value moves into the name slot and the number line is
			// hidden; the else branch sets the number line visible again, because a recycled row
			// may have hidden it.
			views.nameView.setText(number);
			views.numberView.setVisibility(View.GONE);			
		}
		else
		{
			views.numberView.setVisibility(View.VISIBLE);
			views.nameView.setText(name);
			views.numberView.setText(number);
		}
		
		//set lable
		views.labelView.setText(lable.getLabel());
		//set is new
		if(SpcDBHelper.isContactHasNewSMSLog(number) == true)
		{
			views.isNewView.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE keeps the marker's space, so the row layout is the same whether or not the
			// marker shows.
			views.isNewView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
            View view = super.newView(context, cursor, parent);
            FilterListRowViews views = new FilterListRowViews();
            views.nameView = (TextView) view.findViewById(R.id.name);
            views.numberView = (TextView) view.findViewById(R.id.number);
            views.labelView = (TextView) view.findViewById(R.id.label);
            views.isNewView = (TextView) view.findViewById(R.id.is_new);
            view.setTag(views);                 
            return view;
    }
	
	private static final class FilterListRowViews
    {
		TextView nameView;   		
		TextView numberView;
		TextView labelView;
		TextView isNewView;
    }
}
