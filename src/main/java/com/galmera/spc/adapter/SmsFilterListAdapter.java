/*
 * Fills a list row for each conversation. Each cursor row supplies a recipient-ID string, a
 * message count and a snippet, and bindView turns the IDs into an address and then into a contact
 * name. Both lookups check DataCache first. On a miss, the adapter queries the canonical-address
 * provider or the contact helper and stores the result in the cache. newView attaches a holder of
 * the row's child views, and bindView reads that holder back from the tag, so every bound row must
 * have been built by newView.
 */
package com.galmera.spc.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.galmera.spc.R;
import com.galmera.spc.data.DataCache;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.ContactHelper;
import com.galmera.util.StringUtil;

public class SmsFilterListAdapter extends ResourceCursorAdapter{
    private Context _ctx;
    private static final class SmsFilterListRowViews {
        TextView   nameView;
        TextView   numberView;
        TextView   contentView;
        TextView   countView;
        ImageView filterTypeIcon;
    }
    public SmsFilterListAdapter(Context ctx,Cursor c){
        super(ctx,R.layout.sms_filter_list_row,c);
        _ctx=ctx;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Columns are read by position: 2 is the count, 3 the recipient IDs and 4 the snippet, so
        // the cursor's projection must keep that order.
        String recipient_ids = cursor.getString(3);
        String number = DataCache.getAddressByRecipientIds(recipient_ids);
        if(StringUtil.isEmpty(number) ){
            number = getAddressByRecipientIDs(recipient_ids);
            DataCache.addRecipientIdsAddress(recipient_ids, number);
        }
        String name = DataCache.getContactNameByNumber(number);
        
        // Only null triggers a contact lookup here, whereas the address above is fetched again
        // whenever it is empty.
        if(name == null){
            name = getNameByNumber(number);
            DataCache.addContactNumberName(number , name);
        }
        Long count = cursor.getLong(2);
        String content = cursor.getString(4);

        SmsFilterListRowViews views = (SmsFilterListRowViews) view.getTag();
        // Without a name, the address moves into the name view and the number view is blanked so
        // the number is not shown twice.
        if(StringUtil.isEmpty(name)){
            views.numberView.setText("");
            views.nameView.setText(number);
        }else{
            views.nameView.setText(name);
            views.numberView.setText(number);
        }
        SpcUtil.setFilterTypeIcon(views.filterTypeIcon, number);
        views.contentView.setText(content);
        // A count of 1 shows nothing, and a count of 5 shows " (5)" after the snippet.
        if(count.longValue() == 1)
            views.countView.setText("");
        else
            views.countView.setText(" ("+count+")");
        views.contentView.setText(content);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        SmsFilterListRowViews views = new SmsFilterListRowViews();
        views.nameView = (TextView) view.findViewById(R.id.field_name);
        views.numberView = (TextView) view.findViewById(R.id.field_mobile);
        views.contentView = (TextView) view.findViewById(R.id.content);
        views.countView = (TextView) view.findViewById(R.id.count);
        views.filterTypeIcon = (ImageView) view.findViewById(R.id.filter_type_icon);
        view.setTag(views);
        
        return view;
    }
    
    private String getAddressByRecipientIDs(String recipientIds){
        // The recipient-ID string is appended to the provider path unchanged.
        Uri uri = Uri.parse("content://mms-sms/canonical-address/"+recipientIds);
        String address = "";
        
        // Returns "" when the query gives no cursor or no rows, and otherwise the first column of
        // the first row; the cursor is closed either way.
        Cursor c = _ctx.getContentResolver().query(uri, null, null, null, null);
        if( c!= null) try{
            if( c.moveToFirst()){
                address = c.getString(0);
            }
        }finally{
            c.close();
        }
        
        return address;
    }
    
    public String getNameByNumber(String number ){
        String name = ContactHelper.getContactInstance().getNameByNumber(_ctx, number);
        return name;
    }
}
