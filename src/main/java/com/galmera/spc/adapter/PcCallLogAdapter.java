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
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.util.DateUtil;
import com.galmera.util.preference.DefaultPreferenceUtil;

/**
 * Binds one call of a private conversation. The contact's name is in CallLog's top bar, so a row
 * shows only the call type and the time.
 */
public class PcCallLogAdapter extends ResourceCursorAdapter
{
	private boolean timeFormat24 = false;

	public PcCallLogAdapter(Context ctx, Cursor c)
	{
		super(ctx, R.layout.pc_call_log_row, c);
		timeFormat24 =
				"24".equals(DefaultPreferenceUtil.getString(ctx, "time_format", "12"));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		SpcCallLog log = new SpcCallLog(SpcDBHelper.buildSpcLogItem(cursor));

		PcCallLogRowViews views = (PcCallLogRowViews)view.getTag();
		views.callTypeView.setImageResource(CallLogAdapter.getCallTypeIcon(log));
		views.dateView.setText(DateUtil.getDefaultFormat(log.getDateTime(), timeFormat24));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = super.newView(context, cursor, parent);
		PcCallLogRowViews views = new PcCallLogRowViews();
		views.dateView = (TextView) view.findViewById(R.id.date);
		views.callTypeView = (ImageView) view.findViewById(R.id.call_type_icon);
		view.setTag(views);
		return view;
	}

	private static final class PcCallLogRowViews
	{
		TextView dateView;
		ImageView callTypeView;
	}
}
