/*
 * Adapts a cursor of blacklisted contacts to blackllist_row views. newView inflates a row and
 * caches its four child views in a tag holder, and bindView turns the current cursor row into an
 * SpcContact and fills the holder. The block type is not in the cursor; it is looked up by phone
 * number in FilterManager on every bind.
 */
package com.galmera.spc.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.galmera.spc.R;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContact;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.StringUtil;

/**
 * Binds one blacklisted contact (spc_contacts row) with the block type of its filter.
 */
public class BlacklistAdapter extends ResourceCursorAdapter
{
	public BlacklistAdapter(Context ctx, Cursor c)
	{
		super(ctx, R.layout.blackllist_row, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// buildSpcContactItem reads the cursor at its current position, which the cursor adapter
		// moves to this row before calling bindView.
		SpcContact contact = SpcDBHelper.buildSpcContactItem(cursor);
		String name = contact.getName();
		String number = contact.getPhoneNumber();

		BlacklistRowViews views = (BlacklistRowViews)view.getTag();

		// A contact with no name shows its number as the title and hides the second line, so the
		// number isn't shown twice.
		if(StringUtil.isEmpty(name))
		{
			views.nameView.setText(number);
			views.numberView.setVisibility(View.GONE);
		}
		else
		{
			// Set back to VISIBLE because a recycled row may have been collapsed by an earlier
			// bind.
			views.numberView.setVisibility(View.VISIBLE);
			views.nameView.setText(name);
			views.numberView.setText(number);
		}

		// Both helpers accept a null filter.
		Filter filter = FilterManager.INSTANSE.getFilterByPhoneNumber(number);
		views.blockTypeIcon.setImageResource(SpcUtil.getBlockTypeIcon(filter));
		views.blockTypeView.setText(SpcUtil.getBlockTypeWords(filter));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = super.newView(context, cursor, parent);
		BlacklistRowViews views = new BlacklistRowViews();
		views.nameView = (TextView) view.findViewById(R.id.name);
		views.numberView = (TextView) view.findViewById(R.id.number);
		views.blockTypeIcon = (ImageView) view.findViewById(R.id.filter_type_icon);
		views.blockTypeView = (TextView) view.findViewById(R.id.discription);
		view.setTag(views);
		return view;
	}

	/**
	 * The holder stays in the row's tag, so a recycled row is filled without calling findViewById
	 * again.
	 */
	private static final class BlacklistRowViews
	{
		TextView nameView;
		TextView numberView;
		ImageView blockTypeIcon;
		TextView blockTypeView;
	}
}
