/*
 * Binds rows of the SMS/MMS log. Each cursor row becomes an SpcSMSLog, whose number is matched to
 * a contact name and whose date is formatted in 12- or 24-hour style. newView attaches a holder of
 * the row's child views, and bindView reads it back from the tag.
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
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcSMSLog;
import com.galmera.util.DateUtil;
import com.galmera.util.StringUtil;
import com.galmera.util.preference.DefaultPreferenceUtil;

public class SmsLogAdapter extends ResourceCursorAdapter  {
    private boolean timeFormat24= false;
    private static final class SmsLogRowViews{
        TextView     nameView;
        TextView     numberView;
        TextView     contentView;
        TextView     dateView;
        ImageView   playView;
    }
    public SmsLogAdapter(Context ctx,Cursor c){
        super(ctx, R.layout.sms_log_row,c);
        // Read once when the adapter is built, so a later preference change shows only in a new
        // adapter. Only the exact value "24" selects 24-hour time, and a missing preference falls
        // back to "12".
        timeFormat24=
               "24".equals(DefaultPreferenceUtil.getString(ctx, "time_format", "12"));
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        SpcSMSLog log = new SpcSMSLog(SpcDBHelper.buildSpcLogItem(cursor));
        
        SmsLogRowViews views = (SmsLogRowViews)view.getTag();
        String number = log.getPhoneNumber();
        String name=SpcContactManager.INSTANSE.getNameByNumber(number);
        

        if(log.isMMS())
            views.playView.setVisibility(View.VISIBLE);        
        else
            views.playView.setVisibility(View.GONE);
        
        // Outgoing messages always show the sms_me label as the name, which also keeps the number
        // visible below it.
        if(log.isOutgoing())
            name =context.getString(R.string.sms_me);
        
        // Visibility is set in both branches because row views are recycled and may still carry
        // the other state.
        if( StringUtil.isEmpty(name)){
            views.nameView.setText(number);
            views.numberView.setVisibility(View.GONE);
        }else{
            views.numberView.setVisibility(View.VISIBLE);
            views.nameView.setText(name);
            views.numberView.setText(number);
        }
        
        // MMS rows show a fixed label in place of the message body.
        if(log.isMMS()){
            views.contentView.setText(R.string.mms);
        }else
            views.contentView.setText(log.getContent());
        
        // The flag chosen in the constructor picks the clock style for every row.
        views.dateView.setText(DateUtil.getDefaultFormat(log.getDateTime(), timeFormat24));
        
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        SmsLogRowViews views = new SmsLogRowViews();
        views.nameView = (TextView)view.findViewById(R.id.name);
        views.numberView = (TextView)view.findViewById(R.id.number);
        views.contentView = (TextView)view.findViewById(R.id.content);
        views.dateView = (TextView)view.findViewById(R.id.date);
        views.playView = (ImageView)view.findViewById(R.id.play);
        view.setTag(views);
        return view;
    }
}
