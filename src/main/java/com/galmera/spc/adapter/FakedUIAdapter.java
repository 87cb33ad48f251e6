/*
 * Shows fake to-do items from a cursor as rows with a title and a finished check box. newView
 * inflates the row once and stores its two child views in a tag holder. bindView reads the cursor
 * row into an item and fills those views. It also wires the check box so that a click flips the
 * item's finished flag, saves the item through the database helper and requeries the adapter's
 * cursor.
 */
package com.galmera.spc.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.galmera.spc.R;
import com.galmera.spc.db.FakeTodoItem;
import com.galmera.spc.db.SpcDBHelper;

public class FakedUIAdapter extends ResourceCursorAdapter
{
	Context _ctx;

	public FakedUIAdapter(Context ctx, Cursor c)
	{
		super(ctx, R.layout.fake_ui_row, c);
		_ctx = (Activity)ctx;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// The item is final so the click listener keeps this row's item; a later bind of a
		// recycled row sets a new listener, replacing this one.
		final FakeTodoItem item = SpcDBHelper.buildFakeItem(cursor);
		FakeListRowViews views = (FakeListRowViews) view.getTag();
		views.titleView.setText(item.getSubject());
		views.isFinishedCheckBox.setChecked(item.isFinished());
		views.isFinishedCheckBox.setOnClickListener(new View.OnClickListener()
		{			 
			@Override
			public void onClick(View v)
			{
				item.setIsFinished(!item.isFinished());
				SpcDBHelper.updateFakeItem(item);
				Cursor c = getCursor();
				// Requery reloads the rows, so the check box state shown comes from the saved item
				// rather than only the click.
				c.requery(); 									
			}				
		});				
	}
	
	@Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
            View view = super.newView(context, cursor, parent);
            FakeListRowViews views = new FakeListRowViews();            
            views.titleView = (TextView) view.findViewById(R.id.title);            
            views.isFinishedCheckBox = (CheckBox)view.findViewById(R.id.list_check_box);          
                        
            view.setTag(views);                 
            return view;
    }
	
	private static final class FakeListRowViews
    {
		TextView titleView;   		
		CheckBox isFinishedCheckBox;
    }
}
