/*
 * Lists the device's messaging conversations so the user can pick one and import its number for a
 * filter action passed in the launching intent. initListView queries the conversations content
 * provider and binds the cursor to SmsFilterListAdapter. A tap reads the name and number from the
 * row's views, looks up a contact id and hands one number to SpcUtil.showNumbersDialog. An import
 * reported back through onActivityResult closes the screen.
 */
package com.galmera.spc.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.galmera.spc.R;
import com.galmera.spc.SpcConstant;
import com.galmera.spc.adapter.SmsFilterListAdapter;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.AndroidUtil;
import com.galmera.util.StringUtil;
import com.galmera.util.SuperUtil;
import com.galmera.util.ToastUtil;

import java.util.ArrayList;

public class SmsFilterList extends ListActivity implements AdapterView.OnItemClickListener {

    protected ResourceCursorAdapter _adapter;

    /**
     * The launching intent's "action" extra, forwarded unchanged to the numbers dialog.
     */
    private String _action;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sms_filter_list);

        SpcDBHelper.init(this);

        setTitle(R.string.import_number_from_messaging);

        initListView();

        this._action = getIntent().getStringExtra("action");
    }


    @Override
    public void onResume() {
        HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
        super.onResume();
        
        // Re-runs the conversation query so threads that changed while the screen was hidden are
        // shown.
        _adapter.getCursor().requery();
    }

    @Override
    protected void onPause() {
        HistoryViewStack.setPausedActivityName(getClass().getName());
        super.onPause();
    }

    protected void initListView() {
        // Asks the mms-sms provider for a simplified conversation list limited to common threads,
        // newest first by date; startManagingCursor then ties the cursor to the activity
        // lifecycle.
        Uri threadUri = Uri.withAppendedPath(Uri.parse("content://mms-sms/"), "conversations");

        final Uri.Builder builder = threadUri.buildUpon();
        builder.appendQueryParameter("simple", "true");
        final Cursor cursor = getContentResolver().query(builder.build(),
                null,
                "type=?",
                new String[] {
                    String.valueOf(Telephony.Threads.COMMON_THREAD)
                },
                "date DESC");

        startManagingCursor(cursor);

        getListView().setOnItemClickListener(this);

        getListView().setFastScrollEnabled(true);

        this._adapter = new SmsFilterListAdapter(this, cursor);
        setListAdapter(_adapter);
    }

    /**
     * Works from the text in the row views, not from the cursor, so it depends on
     * SmsFilterListAdapter filling field_name and field_mobile.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView nameView = (TextView) view.findViewById(R.id.field_name);
        String name = nameView.getText().toString();

        TextView numberView = (TextView) view.findViewById(R.id.field_mobile);
        String rawNumber = numberView.getText().toString();

        long peopleId = 0;

        // With no number shown, the name field's text is used as the number and the name is
        // cleared.
        if (StringUtil.isEmpty(rawNumber)) {
            rawNumber = nameView.getText().toString();
            name = "";
        } else {
            peopleId = AndroidUtil.getIdByNumber(this, rawNumber);

            // A lookup result of -1 is turned into 0 before it is passed on.
            if (peopleId == -1) {
                peopleId = 0;
            }
        }

        String number = SuperUtil.processCellphone(rawNumber);

        ArrayList<String> numbers = new ArrayList<String>();
        numbers.add(number);

        SpcUtil.showNumbersDialog(this, numbers, name, this._action, peopleId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A successful import shows a toast and closes this list; other request codes and
            // results are ignored.
            case SpcConstant.INTENT_REQUEST_CODE_IMPORT_NUMBER:
                if (resultCode == RESULT_OK) {
                    ToastUtil.alertShort(this, R.string.add_successful);
                    finish();
                }
                break;

            default:
                break;
        }
    }
}
