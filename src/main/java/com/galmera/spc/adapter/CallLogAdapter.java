/*
 * Fills call_log_row views from log rows. newView caches the child views in a tag holder, and
 * bindView wraps the current row in an SpcCallLog, looks up a display name for the number and sets
 * the direction icon and the date. The 12/24-hour choice is read from the time_format preference
 * once, when the adapter is built, so a later change shows only after a new adapter is made.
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
import com.galmera.spc.db.SpcCallLog;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.util.DateUtil;
import com.galmera.util.StringUtil;
import com.galmera.util.preference.DefaultPreferenceUtil;

/**
 * Binds one logged call (log row with log_type 0) of a label, a number or unknown sources.
 */
public class CallLogAdapter extends ResourceCursorAdapter
{
	private boolean timeFormat24 = false;

	public CallLogAdapter(Context ctx, Cursor c)
	{
		super(ctx, R.layout.call_log_row, c);
		// Any value other than "24", including a missing preference that defaults to "12", gives
		// the 12-hour format.
		timeFormat24 =
				"24".equals(DefaultPreferenceUtil.getString(ctx, "time_format", "12"));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		SpcCallLog log = new SpcCallLog(SpcDBHelper.buildSpcLogItem(cursor));
		String number = log.getPhoneNumber();
		// The name is looked up in SpcContactManager on every bind rather than read from the log
		// row. An empty result shows the number alone.
		String name = SpcContactManager.INSTANSE.getNameByNumber(number);

		CallLogRowViews views = (CallLogRowViews)view.getTag();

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

		views.callTypeView.setImageResource(getCallTypeIcon(log));
		views.dateView.setText(DateUtil.getDefaultFormat(log.getDateTime(), timeFormat24));
	}

	/**
	 * Outgoing and missed calls (types 1, 2 and 4) have their own icons; the rest are incoming.
	 */
	static int getCallTypeIcon(SpcCallLog log)
	{
		// Outgoing is tested first, so a call that passes both tests gets the outgoing icon.
		if(log.isOutComming())
		{
			return R.drawable.ic_call_log_list_outgoing_call;
		}
		else if(log.isNotAnswered())
		{
			return R.drawable.ic_call_log_list_missed_call;
		}
		return R.drawable.ic_call_log_list_incoming_call;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = super.newView(context, cursor, parent);
		CallLogRowViews views = new CallLogRowViews();
		views.nameView = (TextView) view.findViewById(R.id.name);
		views.numberView = (TextView) view.findViewById(R.id.number);
		views.dateView = (TextView) view.findViewById(R.id.date);
		views.callTypeView = (ImageView) view.findViewById(R.id.call_type_icon);
		view.setTag(views);
		return view;
	}

	/**
	 * A row holder kept in the view's tag and filled once, in newView.
	 */
	private static final class CallLogRowViews
	{
		TextView nameView;
		TextView numberView;
		TextView dateView;
		ImageView callTypeView;
	}
}
