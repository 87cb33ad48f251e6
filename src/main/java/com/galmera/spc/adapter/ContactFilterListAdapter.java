/*
 * Adapts ContactFilterList's people cursor and also serves as its fast-scroll index. bindView
 * reads each row through ContactListHelper and, in batch mode, takes the check state from the map
 * the activity owns. runQueryOnBackgroundThread queries again by name for the list filter, and
 * changeCursor rebuilds the ContactScrollHelper so the section index matches the cursor in use.
 * All three SectionIndexer calls go to that helper.
 */
package com.galmera.spc.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galmera.spc.R;
import com.galmera.spc.ui.fastscroll.ContactScrollHelper;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.ContactHelper;
import com.galmera.util.ContactListHelper;

import java.util.Map;

/**
 * Binds one phone contact of the people cursor. In batch mode each row shows a check box whose
 * state ContactFilterList keeps in the map, keyed by the contact's _id.
 */
public class ContactFilterListAdapter extends ResourceCursorAdapter implements SectionIndexer
{
	private Context _ctx;
	private boolean _isBatchMode;
	/**
	 * The activity's own map, not a copy, so a toggle made there shows on the next bind.
	 */
	private Map<Long, Boolean> _checkBoxStatus;
	/**
	 * Built from the cursor it indexes, so it has to be replaced whenever the cursor changes.
	 */
	private ContactScrollHelper _scrollHelper;

	public ContactFilterListAdapter(Context ctx, Cursor c, boolean isBatchMode, Map<Long, Boolean> checkBoxStatus)
	{
		super(ctx, R.layout.contact_filter_list_row, c);
		_ctx = ctx;
		_isBatchMode = isBatchMode;
		_checkBoxStatus = checkBoxStatus;
		_scrollHelper = new ContactScrollHelper(ctx, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		ContactListHelper contact = new ContactListHelper(_ctx, cursor);
		// The helper's second line is the number, used both for the text and to pick the
		// filter-type icon.
		String number = contact.getSecondLine();

		ContactFilterListRowViews views = (ContactFilterListRowViews)view.getTag();
		// ContactFilterList reads the dialog title from field_name.
		views.nameView.setText(contact.getFirstLine(R.string.unknown_contact));
		views.numberView.setText(number);
		SpcUtil.setFilterTypeIcon(views.filterTypeIcon, number);

		if(_isBatchMode)
		{
			// getColumnIndexOrThrow fails on a cursor without _id rather than reading column -1.
			long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			// Ids that only appear after filtering are not in the map yet and show unchecked.
			views.checkBox.setChecked(Boolean.TRUE.equals(_checkBoxStatus.get(id)));
			views.checkBox.setVisibility(View.VISIBLE);
		}
		else
		{
			views.checkBox.setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = super.newView(context, cursor, parent);
		ContactFilterListRowViews views = new ContactFilterListRowViews();
		views.nameView = (TextView) view.findViewById(R.id.field_name);
		views.numberView = (TextView) view.findViewById(R.id.field_mobile);
		views.filterTypeIcon = (ImageView) view.findViewById(R.id.filter_type_icon);
		views.checkBox = (CheckBox) view.findViewById(R.id.check_box);
		// The activity toggles the map in onItemClick, so the box must not take the click.
		views.checkBox.setFocusable(false);
		views.checkBox.setClickable(false);
		view.setTag(views);
		return view;
	}

	/**
	 * The name filter of ContactFilterList; a null constraint gives all contacts.
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint)
	{
		// The list's filter calls this on a worker thread whenever the filter text changes, and
		// passes the cursor it returns to changeCursor.
		return ContactHelper.getContactInstance().fetchPeopleCursor(_ctx,
				constraint == null ? null : constraint.toString());
	}

	@Override
	public void changeCursor(Cursor cursor)
	{
		super.changeCursor(cursor);
		// The old cursor is closed now, so the sections are indexed on the new one.
		_scrollHelper = new ContactScrollHelper(_ctx, cursor);
	}

	@Override
	public Object[] getSections()
	{
		return _scrollHelper.getSections();
	}

	@Override
	public int getPositionForSection(int section)
	{
		// Passes the cursor in use, so the position is found among the rows currently shown.
		return _scrollHelper.getPositionForSection(section, getCursor());
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return _scrollHelper.getSectionForPosition(position);
	}

	private static final class ContactFilterListRowViews
	{
		TextView nameView;
		TextView numberView;
		ImageView filterTypeIcon;
		CheckBox checkBox;
	}
}
