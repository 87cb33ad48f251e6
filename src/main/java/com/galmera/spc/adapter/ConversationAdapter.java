/*
 * Fills conversation_list_row views from spc_contacts rows. newView caches five child views in a
 * tag holder, and bindView builds an SpcContact from the current row, shows the name and number
 * and sets three marks. The new-message and missed-call marks come from the contact row itself,
 * while the call-blocked mark needs a FilterManager lookup by number on each bind.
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
import com.galmera.util.StringUtil;

/**
 * Binds one private-conversation contact (spc_contacts row) with its new-message, missed-call
 * and call-blocked marks.
 */
public class ConversationAdapter extends ResourceCursorAdapter
{
	public ConversationAdapter(Context ctx, Cursor c)
	{
		super(ctx, R.layout.conversation_list_row, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		SpcContact contact = SpcDBHelper.buildSpcContactItem(cursor);
		String name = contact.getName();
		String number = contact.getPhoneNumber();

		ConversationRowViews views = (ConversationRowViews)view.getTag();

		// With no name, the number moves up to the title line and the number line is hidden.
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

		// Every mark is set on each bind because rows are recycled.
		views.newMessageView.setVisibility(contact.hasNewSms() ? View.VISIBLE : View.INVISIBLE);
		// INVISIBLE rather than GONE keeps the mark's space in the row when it is hidden.
		views.missedCallView.setVisibility(contact.hasNewCall() ? View.VISIBLE : View.INVISIBLE);
		// The mark the Conversation context menu toggles with "Block call" / "Unblock call".
		Filter filter = FilterManager.INSTANSE.getFilterByPhoneNumber(number);
		// A number whose filter does not reject calls shows no mark, the same as a number with no
		// filter at all.
		if(filter != null && filter.isRejectCall())
		{
			views.blockCallView.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE here, unlike the other two marks, so the icon takes no space when it is absent.
			views.blockCallView.setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = super.newView(context, cursor, parent);
		ConversationRowViews views = new ConversationRowViews();
		views.nameView = (TextView) view.findViewById(R.id.name);
		views.numberView = (TextView) view.findViewById(R.id.number);
		views.newMessageView = (ImageView) view.findViewById(R.id.new_message);
		views.missedCallView = (ImageView) view.findViewById(R.id.missed_call);
		views.blockCallView = (ImageView) view.findViewById(R.id.block_call_icon);
		view.setTag(views);
		return view;
	}

	private static final class ConversationRowViews
	{
		TextView nameView;
		TextView numberView;
		ImageView newMessageView;
		ImageView missedCallView;
		ImageView blockCallView;
	}
}
