/*
 * Shows the logged SMS and MMS messages for one phone number, for unknown sources or for one
 * label, as chosen by the launching intent's "condition" and "id" extras. getCursor and clearLog
 * use the same branching, so the listed rows and the rows that get cleared match. A long press
 * gives a delete option, plus call and message options for label logs. Each change requeries the
 * shared list cursor through refresh.
 */
package com.galmera.spc.ui;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.galmera.spc.R;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.adapter.SmsLogAdapter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;
import com.galmera.spc.db.SpcSMSLog;
import com.galmera.spc.util.DialogHelper;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.MessageUtils;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.AndroidUtil;
import com.galmera.util.DialogAction;
import com.galmera.util.StringUtil;

public class SmsLog extends ListActivity implements AdapterView.OnItemClickListener {

    private SmsLogAdapter _adapter;

    /**
     * Saved from the intent so clearLog can later repeat the same query choice as getCursor.
     */
    private String _condition;

    private String _id;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SpcDBHelper.init(this);
        setContentView(R.layout.sms_log);

        // AdMgr.initAd runs after the layout is set.
        AdMgr.initAd(this);

        initListView();

        initBottomBar();
    }

    private void initListView() {
        String condition = getIntent().getStringExtra("condition");
        String id = getIntent().getStringExtra("id");

        this._condition = condition;
        this._id = id;

        final Cursor cursor = getCursor(condition, id);

        startManagingCursor(cursor);

        registerForContextMenu(getListView());

        this._adapter = new SmsLogAdapter(this, cursor);
        setListAdapter(_adapter);

        getListView().setOnItemClickListener(this);
    }

    /**
     * Loads the log row by the list id; only MMS entries open anything, through their PDU id, and
     * a tap on a plain SMS has no effect.
     */
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        SpcLog log = SpcDBHelper.fetchSpcLogById(id);

        SpcSMSLog smsLog = new SpcSMSLog(log);

        if (smsLog.isMMS()) {
            MessageUtils.viewMmsMessageAttachment(this, smsLog.getPduID());
        }
    }

    protected void initBottomBar() {
        View leftBottomButton = findViewById(R.id.left_bar);
        ImageView iv = (ImageView) findViewById(R.id.left_bar_icon);
        iv.setImageResource(R.drawable.clear_log_gray);
        leftBottomButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearLog();
            }
        });

        View rightBottomButton = findViewById(R.id.right_bar);
        rightBottomButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SmsLog.this.finish();
            }
        });
    }

    /**
     * "number" with an empty id, while FilterManager reports an unknown source, selects
     * unknown-source logs; otherwise the id is taken as a number. Any other condition parses the
     * id as a long label id, so a non-numeric id throws NumberFormatException.
     */
    private Cursor getCursor(String condition, String id) {
        Cursor cursor;

        if ("number".equals(condition)) {
            if (StringUtil.isEmpty(id) && FilterManager.INSTANSE.getUnkownSource() != null) {
                cursor = SpcDBHelper.fetchUnkownSpcSmsLogCursor();
            } else {
                cursor = SpcDBHelper.fetchSpcSmsLogCursorByPhonenumber(id);
            }

        } else {
            long labelId = Long.parseLong(id);

            cursor = SpcDBHelper.fetchSpcSmsLogCursorByLabel(labelId);
        }

        return cursor;
    }

    /**
     * Extends to implement the add menu item function
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.options);

        // Captured when the menu opens, so the delete item removes that row even if the cursor
        // moves before it is chosen.
        final long id = getSelectedLogID();

        MenuItem deleteItem = menu.add(R.string.delete);
        deleteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                SpcDBHelper.deleteSpcLog(id);

                refresh();

                return true;
            }
        });

        if ("label".equals(_condition)) {
            // Read while the cursor is on the pressed row; the list may rebind before an item is picked.
            final String number = getSelectedNumber();

            MenuItem callItem = menu.add(R.string.call_him_her);
            callItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    AndroidUtil.call(SmsLog.this, number);
                    return true;
                }
            });
            
            MenuItem sendMessageItem = menu.add(R.string.send_message);
            sendMessageItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                    SpcUtil.sendSms(SmsLog.this, number, "");
                    return true;                
                }
            });
        }
    }

    /**
     * Refresh the cursor adapter
     */
    private void refresh() {
        // Requeries the cursor already bound to the list rather than building a new one, so the
        // adapter and the managed cursor stay the same objects.
        CursorAdapter adapter = ((CursorAdapter) getListView().getAdapter());

        Cursor c = adapter.getCursor();
        c.requery();
    }

    /**
     * Get the id of the log at the current cursor position.
     */
    protected long getSelectedLogID() {
        // Uses wherever the adapter cursor currently sits; no position is taken from the menuInfo.
        CursorAdapter adapter = (CursorAdapter) getListAdapter();

        Cursor c = adapter.getCursor();

        long id = c.getLong(c.getColumnIndexOrThrow("_id"));

        return id;
    }
    
    /**
     * Reads the row's resource_id column as the phone number; it is used only when the condition
     * is "label".
     */
    protected String getSelectedNumber() {
        CursorAdapter adapter = (CursorAdapter) getListAdapter();

        Cursor c = adapter.getCursor();

        String number = c.getString(c.getColumnIndexOrThrow("resource_id"));

        return number;    
    }

    /**
     * Deletion runs only after the user accepts the confirm dialog, and follows the same branches
     * as getCursor so only the listed logs are removed.
     */
    private void clearLog() {
        DialogAction action = new DialogAction() {
            @Override
            public void doAction() {
                if ("number".equals(_condition)) {
                    if (StringUtil.isEmpty(_id) && FilterManager.INSTANSE.getUnkownSource() != null) {
                        SpcDBHelper.deleteUnknownSourceSMSLog();
                    } else {
                        SpcDBHelper.deleteSpcSmsLogByNumber(_id);
                    }
                } else {
                    long labelId = Long.parseLong(_id);

                    SpcDBHelper.deleteSpcSmsLogByLabel(labelId);
                }

                refresh();
            }
        };

        String message = getString(R.string.confirm_clear_all_log);

        DialogHelper.showConfirmDialog(this, message, action);
    }

    @Override
    protected void onResume() {
        HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
        super.onResume();
        // Requeries on every resume so the list shows changes made while the screen was hidden.
        refresh();
    }

    @Override
    protected void onPause() {
        HistoryViewStack.setPausedActivityName(getClass().getName());
        super.onPause();
    }
}
