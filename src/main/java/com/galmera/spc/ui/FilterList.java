/*
 * Lists the stored filters from a database cursor, building on AbstractFilterListActivity for the
 * shared list behaviour. Its import action opens FilterCreater to add a new filter. Tapping a
 * single-number filter opens its log. A long press builds a context menu with delete for every
 * filter, plus clear-log, call and SMS entries for single-number filters only. Both handlers read
 * the selected row from wherever the adapter's cursor currently points, and do not move it using
 * the click position.
 */
package com.galmera.spc.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import com.galmera.spc.R;
import com.galmera.spc.adapter.FilterListAdapter;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.AndroidUtil;
import com.galmera.util.DialogAction;
import com.galmera.spc.util.DialogHelper;

public class FilterList extends AbstractFilterListActivity
{
    private FilterListAdapter _adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_list);
        setTitle(R.string.filter_list);

        SpcDBHelper.init(this);
        initListView();
        initBottomBar();
    }

    @Override
    public void onResume()
    {
        HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        HistoryViewStack.setPausedActivityName(getClass().getName());
        super.onPause();
    }

    private void initListView()
    {
        // _cursor is inherited; startManagingCursor ties its lifecycle to this activity.
        // Registering the list for a context menu is what routes long presses to
        // onCreateContextMenu.
        _cursor = SpcDBHelper.fetchFiltersCursor();
        startManagingCursor(_cursor);
        getListView().setOnItemClickListener(this);
        registerForContextMenu(getListView());

        _adapter = new FilterListAdapter(this, _cursor);
        setListAdapter(_adapter);
    }

    /**
     * Overridden so that this list opens the filter wizard rather than a number importer.
     */
    @Override
    protected void importNumber()
    {
        Intent i = new Intent(this, FilterCreater.class);
        startActivity(i);
    }

    /**
     * Reads the resource_id column of the cursor's current row, which holds the phone number for
     * single-number filters.
     */
    protected String getSelectedPhoneNumberForFilter()
    {
        CursorAdapter adapter = (CursorAdapter) getListAdapter();
        Cursor c = adapter.getCursor();

        String number = c.getString(c
                .getColumnIndexOrThrow("resource_id"));

        return number;
    }

    protected Filter getSelectedFilter()
    {
        CursorAdapter adapter = (CursorAdapter) getListAdapter();
        Cursor c = adapter.getCursor();
        Filter filter = SpcDBHelper.buildFilterItem(c);

        return filter;
    }

    @Override
    protected void init()
    {
        // This action tag is later passed to SpcUtil.getLogIntent when a filter row is tapped.
        _action = "filter";
    }

    @Override
    protected void edit(String phoneNumber, String name)
    {

    }

    @Override
    protected void back()
    {
        finish();
    }

    @Override
    protected int getLeftBarIcon()
    {
        return R.drawable.add_filter;
    }

    /**
     * The filter and number are captured as finals when the menu is built, so each item acts on
     * that row even if the cursor moves before it is clicked.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        menu.setHeaderTitle(R.string.options);

        final Filter filter = getSelectedFilter();
        final String number = getSelectedPhoneNumberForFilter();

        MenuItem deleteItem = menu.add(R.string.delete);
        deleteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem item)
            {
                // resource type 1: filter on a single number
                if (filter.getResourceType() == Filter.RESOURCE_TYPE_CELLPHONE_NUMBER)
                {
                    // Single-number filters are deleted by number through the inherited
                    // confirmDelete overload; all other types go to the Filter overload below.
                    confirmDelete(number);
                } else
                {
                    confirmDelete(filter);
                }

                return true;
            }
        });

        // Clear log, call and SMS only make sense for a filter on one number, so other filter
        // types get only delete.
        if (filter.getResourceType() == Filter.RESOURCE_TYPE_CELLPHONE_NUMBER)
        {
            MenuItem clearLogItem = menu.add(R.string.clear_log);
            clearLogItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                public boolean onMenuItemClick(MenuItem item)
                {
                    confirmClearLog(number);
                    return true;
                }
            });

            MenuItem callItem = menu.add(R.string.call_him_her);
            callItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                public boolean onMenuItemClick(MenuItem item)
                {
                    AndroidUtil.call(FilterList.this, number);
                    return true;
                }
            });

            MenuItem SmsItem = menu.add(R.string.send_message);
            SmsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                public boolean onMenuItemClick(MenuItem item)
                {
                    SpcUtil.sendSms(FilterList.this, number, "");
                    return true;
                }
            });
        }
    }

    /**
     * Unknown-source, number-contains and SMS-keyword filters each occupy one slot in
     * FilterManager, and deleting one means setting its slot to null. Any other type changes
     * nothing, but the list still refreshes after confirmation.
     */
    private void confirmDelete(final Filter filter)
    {
        final FilterManager fm = FilterManager.INSTANSE;
        DialogHelper.show2ButtonDialog(this, R.string.confirm_delete_filter,
                R.string.alert, R.string.confirm, R.string.cancel,
                new DialogAction()
                {
                    public void doAction()
                    {
                        // 0: unknown source, 4: number contains, 3: sms keywords
                        if (filter.getResourceType() == Filter.RESOURCE_TYPE_UNKOWN_SOURCE)
                        {
                            fm.setUnkownSource(null);
                        } else if (filter.getResourceType() == Filter.RESOURCE_TYPE_NUMBER_CONTAINS)
                        {
                            fm.setNumberContains(null);
                        } else if (filter.getResourceType() == Filter.RESOURCE_TYPE_SMS_KEYWORDS)
                        {
                            fm.setSMSKeywords(null);
                        }

                        refresh();
                    }
                }, null);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        Filter filter = getSelectedFilter();

        // Taps on filter types other than a single number do nothing.
        if (filter.getResourceType() == Filter.RESOURCE_TYPE_CELLPHONE_NUMBER)
        {
            String number = getSelectedPhoneNumberForFilter();

            Intent i = SpcUtil.getLogIntent(this,
                    "number", number, _action);
            startActivity(i);
        }
    }
}
