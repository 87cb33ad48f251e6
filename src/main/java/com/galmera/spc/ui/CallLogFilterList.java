package com.galmera.spc.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.galmera.spc.R;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.DateUtil;
import com.galmera.util.StringUtil;
import com.galmera.util.preference.DefaultPreferenceUtil;

/**
 * Lists the phone's call log so a number can be imported; the tap and its result are
 * SmsFilterList's, which hands the number to NumbersDialog.
 */
public class CallLogFilterList extends SmsFilterList {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.import_number_from_calllog);
    }

    @Override
    protected void initListView() {
        // Fully qualified: ui.CallLog is this app's own screen.
        final Cursor cursor = getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,
                new String[] {
                    android.provider.CallLog.Calls._ID,
                    android.provider.CallLog.Calls.NUMBER,
                    android.provider.CallLog.Calls.DATE,
                    android.provider.CallLog.Calls.TYPE,
                    android.provider.CallLog.Calls.CACHED_NAME
                },
                null,
                null,
                android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);

        startManagingCursor(cursor);

        getListView().setOnItemClickListener(this);

        getListView().setFastScrollEnabled(true);

        this._adapter = new CallLogFilterListAdapter(this, cursor);
        setListAdapter(_adapter);
    }

    /**
     * One call of the phone's call log. Like SmsFilterList's rows, field_name holds the name and
     * field_mobile the number; without a name the number moves to field_name and field_mobile is
     * left empty.
     */
    private static final class CallLogFilterListAdapter extends ResourceCursorAdapter {
        private boolean _timeFormat24;

        CallLogFilterListAdapter(Context ctx, Cursor c) {
            super(ctx, R.layout.calllog_filter_list_row, c);
            _timeFormat24 = "24".equals(DefaultPreferenceUtil.getString(ctx, "time_format", "12"));
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String number = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.NUMBER));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.CACHED_NAME));
            long date = cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.DATE));
            int type = cursor.getInt(cursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.TYPE));

            CallLogFilterListRowViews views = (CallLogFilterListRowViews) view.getTag();
            if (StringUtil.isEmpty(name)) {
                views.numberView.setText("");
                views.nameView.setText(number);
            } else {
                views.nameView.setText(name);
                views.numberView.setText(number);
            }
            SpcUtil.setFilterTypeIcon(views.filterTypeIcon, number);
            switch (type) {
                case android.provider.CallLog.Calls.OUTGOING_TYPE:
                    views.callTypeView.setImageResource(R.drawable.ic_call_log_list_outgoing_call);
                    break;
                case android.provider.CallLog.Calls.MISSED_TYPE:
                    views.callTypeView.setImageResource(R.drawable.ic_call_log_list_missed_call);
                    break;
                default:
                    views.callTypeView.setImageResource(R.drawable.ic_call_log_list_incoming_call);
                    break;
            }
            views.dateView.setText(DateUtil.getDefaultFormat(date, _timeFormat24));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);
            CallLogFilterListRowViews views = new CallLogFilterListRowViews();
            views.nameView = (TextView) view.findViewById(R.id.field_name);
            views.numberView = (TextView) view.findViewById(R.id.field_mobile);
            views.callTypeView = (ImageView) view.findViewById(R.id.call_type_icon);
            views.dateView = (TextView) view.findViewById(R.id.date);
            views.filterTypeIcon = (ImageView) view.findViewById(R.id.filter_type_icon);
            view.setTag(views);
            return view;
        }
    }

    private static final class CallLogFilterListRowViews {
        TextView nameView;
        TextView numberView;
        ImageView callTypeView;
        TextView dateView;
        ImageView filterTypeIcon;
    }
}
