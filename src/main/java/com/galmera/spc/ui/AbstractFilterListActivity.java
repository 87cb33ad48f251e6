package com.galmera.spc.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.galmera.spc.R;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.ui.dialog.ConfirmDeleteDialog;
import com.galmera.spc.util.DialogHelper;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.AndroidUtil;
import com.galmera.util.DialogAction;
import com.galmera.util.StringUtil;

/**
 * Base list screen for number rules. Subclasses supply _action, _cursor, the layout and the
 * abstract hooks.
 */
public abstract class AbstractFilterListActivity extends ListActivity implements AdapterView.OnItemClickListener {
    protected String _action;

    protected Cursor _cursor;

    protected Button _addButton;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subclass init() runs before the DB helper is initialised. It is expected to set _action,
        // which importNumber and the log intent pass on.
        super.onCreate(savedInstanceState);
        // Used init
        init();

        // Init DB.
        SpcDBHelper.init(this);

    } // end of onCreate().

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        // Requery happens on every resume, so entries added or removed in other screens, such as
        // import or delete, show up.
        super.onResume();
        // Entries may have been changed, so the cursor is refreshed.
        refresh();
    }

    /**
     * Handles importing numbers from contact, recent calls, and recent sms.
     */
    protected void importNumber() {
        Intent i = new Intent(this, ImportNumber.class);
        i.putExtra("action", _action);
        startActivity(i);
    }

    /**
     * {@inheritDoc}
     */
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // show log activity
        String number = getSelectedPhoneNumber()[0];
        Intent i = SpcUtil.getLogIntent(this, "number", number, _action);
        startActivity(i);
    }

    /**
     * Creating context menu for rule list.
     * <p/>
     * {@inheritDoc}
     * 
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
     *      android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.options);

        // Number and name are captured once, so the menu actions act on the row selected when the
        // menu opened.
        final String number = getSelectedPhoneNumber()[0];
        final String name = getSelectedPhoneNumber()[1];

        // Edit item
        MenuItem editItem = menu.add(R.string.edit);
        editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                AbstractFilterListActivity.this.edit(number, name);
                return true;
            }

        });

        // Delete item
        MenuItem deleteItem = menu.add(R.string.delete);
        deleteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                confirmDelete(number);
                return true;
            }

        });

        // Clear log item
        MenuItem clearLogItem = menu.add(R.string.clear_log);
        clearLogItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                confirmClearLog(number);
                return true;
            }
        });

        // Call item
        MenuItem callItem = menu.add(R.string.call_him_her);
        callItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                AndroidUtil.call(AbstractFilterListActivity.this, number);
                return true;
            }
        });

        // SMS item
        MenuItem SmsItem = menu.add(R.string.send_message);
        SmsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                SpcUtil.sendSms(AbstractFilterListActivity.this, number, "");
                return true;
            }
        });

    }

    /**
     * Confirm dialog to clear log of the selected phone number.
     * 
     * @param number
     */
    public void confirmClearLog(final String number) {
        // Runs only after the user confirms. The list is then requeried so any log indicators
        // refresh.
        DialogAction action = new DialogAction() {
            public void doAction() {
                FilterManager.INSTANSE.clearLogOfNumber(number);
                refresh();
            }
        };

        String title = StringUtil.format(this.getString(R.string.confirm_clear_log_people), getNumberWithName(number));
        DialogHelper.showConfirmDialog(this, title, action);
    }

    /**
     * Handles deleting a rule.
     * <p>
     * When rule is deleted, a confirm dialog pops up and the user can select
     * whether to deleting logs or not.
     * <p>
     * Sub classes need to override to delete rule.
     */
    protected void confirmDelete(String number) {
        // Has SMS Log?
        Intent i = new Intent(this, ConfirmDeleteDialog.class);

        String name = SpcContactManager.INSTANSE.getNameByNumber(number);
        i.putExtra("name", name);
        i.putExtra("number", number);
        Cursor cursor = SpcDBHelper.fetchSpcSmsLogCursorByPhonenumber(number);
        if (cursor.getCount() > 0) {
            i.putExtra("hasSmsLog", true);
        } else {
            i.putExtra("hasSmsLog", false);
        }
        if (cursor != null) {
            // The log cursor is closed before the dialog starts, so it does not stay open while
            // the dialog is shown.
            cursor.close();
        }

        startActivity(i);

    }

    /**
     * Get number with name.
     * 
     * @return number + "(" + name + ")". If there is no name in the contact
     *         for the number, only number will be returned.
     */
    private String getNumberWithName(String number) {
        // Example: number "12345" with contact name "Office" gives "12345(Office)". With an empty
        // name, only "12345" is returned.
        String content;
        String name = SpcContactManager.INSTANSE.getNameByNumber(number);
        if (!StringUtil.isEmpty(name)) {
            // A null number gives "null" rather than throwing.
            content = number + "(" + name + ")";
        } else {
            content = number;

        }
        return content;
    }

    /**
     * Refresh.
     */
    protected void refresh() {
        // Does nothing until a subclass has assigned _cursor.
        if (_cursor != null) {
            _cursor.requery();
        }
    }

    /**
     * Gets selected rule phone number.
     * 
     * @return selected rule phone number.
     */
    protected String[] getSelectedPhoneNumber() {
        // The list adapter must be a CursorAdapter, otherwise the cast throws ClassCastException.
        // The cursor must already be on the wanted row.
        CursorAdapter adapter = (CursorAdapter) getListAdapter();

        Cursor c = adapter.getCursor();
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a
        // "phonenumber" or "name" column.
        String number = c.getString(c.getColumnIndexOrThrow("phonenumber"));
        String name = c.getString(c.getColumnIndexOrThrow("name"));
        return new String[] { number, name };
    }

    /**
     * Call this after setContentView. The layout must contain left_bar, left_bar_icon and
     * right_bar, or the lookups return null.
     */
    protected void initBottomBar() {
        // Import number bottom bar
        View leftBottomButton = findViewById(R.id.left_bar);
        ImageView leftBottomButtonIcon = (ImageView) findViewById(R.id.left_bar_icon);
        leftBottomButtonIcon.setImageResource(getLeftBarIcon());
        leftBottomButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                importNumber();
            }

        });

        // bottom bar
        View rightBottomButton = findViewById(R.id.right_bar);
        rightBottomButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                back();
            }
        });
    }

    /**
     * Override to handle the specific initialization.<br>
     * <code>_action</code> string
     */
    protected abstract void init();

    /**
     * Override to get the resource id for the left bar icon.
     * 
     * @return resource id for the left bar icon.
     */
    protected abstract int getLeftBarIcon();

    /**
     * Override to handle the back.
     */
    protected abstract void back();

    /**
     * Override to handle edit a rule.
     * @param number Rule phone number
     * @param name Rule people name.
     */
    protected abstract void edit(String number, String name);

}

// EOF
