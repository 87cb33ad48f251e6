package com.galmera.spc.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.galmera.spc.R;
import com.galmera.spc.db.SpcContact;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.util.StringUtil;

import java.util.Map;

/**
 * Binds one spc_contacts row with a check box whose state SelectSpcContacts keeps in the map,
 * keyed by phone number.
 */
public class SelectSpcContactAdapter extends ResourceCursorAdapter
{
	private Map<String, Boolean> _checkBoxStatus;

	public SelectSpcContactAdapter(Context ctx, Cursor c, Map<String, Boolean> checkBoxStatus)
	{
		super(ctx, R.layout.select_spc_contact_list_row, c);
		_checkBoxStatus = checkBoxStatus;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		SpcContact contact = SpcDBHelper.buildSpcContactItem(cursor);
		String name = contact.getName();
		String number = contact.getPhoneNumber();

		SelectSpcContactRowViews views = (SelectSpcContactRowViews)view.getTag();

		if(StringUtil.isEmpty(name))
		{
			views.nameView.setText(number);
			views.numberView.setVisibility(View.GONE);
		}
		else
		{
			views.numberView.setVisibility(View.VISIBLE);
			views.nameView.setText(name);
			views.numberView.setText(number);
		}
		views.checkBox.setChecked(Boolean.TRUE.equals(_checkBoxStatus.get(number)));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = super.newView(context, cursor, parent);
		SelectSpcContactRowViews views = new SelectSpcContactRowViews();
		views.nameView = (TextView) view.findViewById(R.id.name);
		views.numberView = (TextView) view.findViewById(R.id.number);
		views.checkBox = (CheckBox) view.findViewById(R.id.check_box);
		// The activity toggles the map in onItemClick, so the box must not take the click.
		views.checkBox.setFocusable(false);
		views.checkBox.setClickable(false);
		view.setTag(views);
		return view;
	}

	private static final class SelectSpcContactRowViews
	{
		TextView nameView;
		TextView numberView;
		CheckBox checkBox;
	}
}
