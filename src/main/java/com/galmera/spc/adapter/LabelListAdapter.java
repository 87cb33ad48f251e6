/*
 * Lists labels from a cursor in one of two modes. In normal mode each row shows the label name,
 * the number of log entries under that label and a menu icon that opens the activity's context
 * menu. In select mode newView hides the count, menu icon and divider, and bindView sets only the
 * name. newView keeps the row views in a tag holder that bindView reads back.
 */
package com.galmera.spc.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.galmera.spc.R;
import com.galmera.spc.db.Label;
import com.galmera.spc.db.SpcDBHelper;

public class LabelListAdapter extends ResourceCursorAdapter
{
	private Activity _activity;
	private boolean _isSelectLabel = false;
	
	public LabelListAdapter(Context ctx, Cursor c)
	{
		super(ctx, R.layout.label_list_row, c);
		// This constructor always uses normal mode, so ctx must be an Activity or the cast throws.
		_activity = (Activity)ctx;
	}
	
	/**
	 * In select mode this constructor leaves _activity unset; the listener that uses it is
	 * attached only when _isSelectLabel is false, and then ctx must be an Activity.
	 */
	public LabelListAdapter(Context ctx, Cursor c, boolean isSelectLable)
	{
		super(ctx, R.layout.label_list_row, c);		
		_isSelectLabel = isSelectLable;
		_activity = isSelectLable ? null : (Activity)ctx;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		Label label = SpcDBHelper.buildLableItem(cursor);
		String name = label.getLabel();
		long id = label.getId();
		
		LabelListRowViews views = (LabelListRowViews)view.getTag();
		views.nameView.setText(name);
		if(_isSelectLabel == false)
		{ 		
			// The count is a database query made each time a row is bound.
			int count = SpcDBHelper.fetchLogCntByLabel(id);
			views.countView.setText("(" + count + ")");
			views.menuView.setOnClickListener(new View.OnClickListener()
			{		
				@Override
				public void onClick(View view)
				{				
					// Opens the context menu for the tapped menu icon, using the activity kept at
					// construction.
					_activity.openContextMenu(view);
				}							
			});		
		}	
	}
	
	@Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
            View view = super.newView(context, cursor, parent);
            LabelListRowViews views = new LabelListRowViews();
            views.nameView = (TextView) view.findViewById(R.id.name);
            views.countView = (TextView) view.findViewById(R.id.count);
            views.menuView = (ImageView) view.findViewById(R.id.menu);
            views.divider = view.findViewById(R.id.divider);
            if(_isSelectLabel)
            {
            	// INVISIBLE keeps the hidden views' space, so select-mode rows keep the same
            	// layout as normal rows.
            	views.countView.setVisibility(View.INVISIBLE);
            	views.menuView.setVisibility(View.INVISIBLE);
            	views.divider.setVisibility(View.INVISIBLE);
            }
            view.setTag(views);                 
            return view;
    }
	
	private static final class LabelListRowViews
    {
		TextView nameView;   		
		TextView countView;    	
		ImageView menuView;
		View divider;
    }
}
