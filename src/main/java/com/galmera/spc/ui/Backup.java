/*
 * Hosts the backup-and-restore screen: two mode buttons choose backup or restore, and a three-row
 * list then starts the chosen operation for messages, contacts or settings. The chosen mode lives
 * in _state, which the button listeners set, the back key clears and every list click reads.
 * Contacts and settings work runs inside a ProgressableTask, whose runnable reports the outcome by
 * posting one of eight public result codes through sendMessage to _handler, which shows a long
 * toast. Message backup and restore are handed to other activities through intents instead.
 */
package com.galmera.spc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.R;
import com.galmera.spc.SpcConstant;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.adapter.BackupListAdapter;
import com.galmera.spc.backup.SpcContactsBackUp;
import com.galmera.spc.backup.SpcFilterBackUp;
import com.galmera.spc.backup.SpcSettingBackUp;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcContactManager;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.util.ProgressableRunnable;
import com.galmera.util.ProgressableTask;
import com.galmera.util.ToastUtil;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Backup extends Activity
{
    /**
     * Screen modes kept in _state; CLOSE is the starting mode and the one the back key returns to,
     * while the two OPEN modes decide which branch each list click takes.
     */
    private static final int STATE_CLOSE = 0;

    private static final int STATE_BACKUP_OPEN = 1;

    private static final int STATE_RESTORE_OPEN = 2;

    /**
     * Result codes used as Message.what values; each success or failure code maps to one toast in
     * _handler, so a new code needs a matching case there or the message is dropped without
     * effect.
     */
    public static final int RESTORE_CONTACTS_SUCCESS = 1;

    public static final int RESTORE_CONTACTS_FAILED = 2;

    public static final int BACKUP_CONTACTS_SUCCESS = 3;

    public static final int BACKUP_CONTACTS_FAILED = 4;

    public static final int RESTORE_SETTINGS_SUCCESS = 5;

    public static final int RESTORE_SETTINGS_FAILED = 6;

    public static final int BACKUP_SETTINGS_SUCCESS = 7;

    public static final int BACKUP_SETTINGS_FAILED = 8;

    private View _backupButton;

    private View _restoreButton;

    private TextView _backupTextView;

    private TextView _restoreTextView;

    private ListView _backupList;

    /**
     * Written only by the two button listeners and onKeyDown, and read by the handleWith methods
     * to pick backup or restore.
     */
    private int _state = STATE_CLOSE;

    @Override
    public void onCreate(final Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.backup);
        AdMgr.initAd(this);
        this.setTitle(R.string.backup_restore);
        this.initListView();
        // The button listeners registered here use _backupTextView and _restoreTextView, which are
        // assigned later in the same method, so both are set before any click can reach them.
        this.initViews();
    }

    @Override
    public void onResume()
    {
        // Paired with onPause: both pass this class name to HistoryViewStack, so the record
        // written on pause is the one checked on resume.
        HistoryViewStack.isBackFromOtherApp(this, this.getClass().getName());
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        HistoryViewStack.setPausedActivityName(this.getClass().getName());
        super.onPause();
    }

    /**
     * These eight methods run from _handler, so the toasts are shown on the thread that created
     * the handler rather than on the thread that ran the work.
     */
    private void handleRestoreContactsSuccess()
    {
        ToastUtil.alertLong(this, R.string.restore_contacts_success);
    }

    private void handleRestoreContactsFailed()
    {
        ToastUtil.alertLong(this, R.string.restore_contacts_failed);
    }

    private void handleBackupContactsSuccess()
    {
        ToastUtil.alertLong(this, R.string.backup_contacts_success);
    }

    private void handleBackupContactsFailed()
    {
        ToastUtil.alertLong(this, R.string.backup_contacts_failed);
    }

    private void handleRestoreSettingsSuccess()
    {
        ToastUtil.alertLong(this, R.string.restore_settings_success);
    }

    private void handleRestoreSettingsFailed()
    {
        ToastUtil.alertLong(this, R.string.restore_settings_failed);
    }

    private void handleBackupSettingsSuccess()
    {
        ToastUtil.alertLong(this, R.string.backup_settings_success);
    }

    private void handleBackupSettingsFailed()
    {
        ToastUtil.alertLong(this, R.string.backup_settings_failed);
    }

    private void initListView()
    {
        this._backupList = (ListView)this.findViewById(R.id.backup_list);
        this._backupList.setAdapter(new BackupListAdapter(this));
        this._backupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                // Row positions 0, 1 and 2 are tied to messages, contacts and settings here, so
                // reordering the adapter's rows means changing this switch too; other positions do
                // nothing.
                switch (position)
                {
                    case 0:
                        Backup.this.handleWithMessages();
                        break;
                    case 1:
                        Backup.this.handleWithContacts();
                        break;
                    case 2:
                        Backup.this.handleWithSettings();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void handleWithMessages()
    {
        // Only BACKUP_OPEN selects backup; any other state, including CLOSE, falls to the restore
        // branch.
        if (this._state == STATE_BACKUP_OPEN)
        {
            this.backupMessages();
        }
        else
        {
            this.restoreMessages();
        }
    }

    private void handleWithContacts()
    {
        if (this._state == STATE_BACKUP_OPEN)
        {
            this.startBackupContacts();
        }
        else
        {
            this.startRestoreContacts();
        }
    }

    private void handleWithSettings()
    {
        if (this._state == STATE_BACKUP_OPEN)
        {
            this.startBackupSettings();
        }
        else
        {
            this.startRestoreSettings();
        }
    }

    private void startBackupSettings()
    {
        // The runnable posts exactly one result code: success only if backupSettings returns
        // normally, failure after logging an IOException. onCancel is empty, so cancelling does no
        // cleanup of its own here.
        final ProgressableRunnable backupSettings = new ProgressableRunnable() {

            @Override
            public void run()
            {
                try
                {
                    backupSettings();
                    sendMessage(BACKUP_SETTINGS_SUCCESS);
                }
                catch (final IOException e)
                {
                    LoggerFactory.logger.error(BackupRestoreDialog.class, e);
                    sendMessage(BACKUP_SETTINGS_FAILED);
                }
            }

            @Override
            public void onCancel()
            {
            }
        };
        // The three string resources and the runnable are handed to ProgressableTask, and start()
        // launches it; the result arrives later through sendMessage rather than as a return value.
        final ProgressableTask backup = new ProgressableTask(this, backupSettings, R.string.backup_settings, R.string.wait, R.string.cancel);
        backup.start();
    }

    private void startRestoreSettings()
    {

        // Restore can also fail while parsing the backup as XML, so the two parser exceptions are
        // caught alongside IOException and all three end in the same RESTORE_SETTINGS_FAILED code.
        final ProgressableRunnable restoreSettings = new ProgressableRunnable() {

            @Override
            public void run()
            {
                try
                {
                    restoreSettings();
                    sendMessage(RESTORE_SETTINGS_SUCCESS);
                }
                catch (final IOException e)
                {
                    LoggerFactory.logger.error(BackupRestoreDialog.class, e);
                    sendMessage(RESTORE_SETTINGS_FAILED);
                }
                catch (final ParserConfigurationException e)
                {
                    LoggerFactory.logger.error(BackupRestoreDialog.class, e);
                    sendMessage(RESTORE_SETTINGS_FAILED);
                }
                catch (final SAXException e)
                {
                    LoggerFactory.logger.error(BackupRestoreDialog.class, e);
                    sendMessage(RESTORE_SETTINGS_FAILED);
                }

            }

            @Override
            public void onCancel()
            {
            }
        };
        final ProgressableTask restore = new ProgressableTask(this, restoreSettings, R.string.restore_settings, R.string.wait, R.string.cancel);
        restore.start();

    }

    private void backupSettings() throws IOException
    {
        final SpcSettingBackUp backup = new SpcSettingBackUp(this, null);
        backup.backup();
    }

    /**
     * A fresh SpcSettingBackUp is built for each call, the same way backupSettings builds one, so
     * the two share no object.
     */
    private void restoreSettings() throws IOException, ParserConfigurationException, SAXException
    {
        final SpcSettingBackUp backup = new SpcSettingBackUp(this, null);
        backup.restore();
    }

    private void startRestoreContacts()
    {

        final ProgressableRunnable restoreContacts = new ProgressableRunnable() {

            @Override
            public void run()
            {
                try
                {
                    restoreContacts();
                    sendMessage(RESTORE_CONTACTS_SUCCESS);
                }
                catch (final IOException e)
                {
                    LoggerFactory.logger.error(BackupRestoreDialog.class, e);
                    sendMessage(RESTORE_CONTACTS_FAILED);
                }
                catch (final ParserConfigurationException e)
                {
                    LoggerFactory.logger.error(BackupRestoreDialog.class, e);
                    sendMessage(RESTORE_CONTACTS_FAILED);
                }
                catch (final SAXException e)
                {
                    LoggerFactory.logger.error(BackupRestoreDialog.class, e);
                    sendMessage(RESTORE_CONTACTS_FAILED);
                }

            }

            @Override
            public void onCancel()
            {
            }
        };
        final ProgressableTask restore = new ProgressableTask(this, restoreContacts, R.string.restore_contacts, R.string.wait, R.string.cancel);
        restore.start();

    }

    /**
     * Contacts are restored before filters, and only after both succeed are SpcContactManager and
     * FilterManager reinitialized; if either restore throws, neither init runs and the caller
     * posts RESTORE_CONTACTS_FAILED.
     */
    private void restoreContacts() throws IOException, ParserConfigurationException, SAXException
    {
        final SpcContactsBackUp backup = new SpcContactsBackUp(this, null);
        backup.restore(true);
        final SpcFilterBackUp filterBackUp = new SpcFilterBackUp(this, null);
        filterBackUp.restore(true);
        SpcContactManager.INSTANSE.initPeopleMap();
        FilterManager.INSTANSE.init();
    }

    private void startBackupContacts()
    {

        // Contacts backup can only fail with IOException, so one catch covers it; a failure in
        // either the contacts or the filter step is reported as BACKUP_CONTACTS_FAILED.
        final ProgressableRunnable backupContacts = new ProgressableRunnable() {

            @Override
            public void run()
            {
                try
                {
                    backupContacts();
                    sendMessage(BACKUP_CONTACTS_SUCCESS);
                }
                catch (final IOException e)
                {
                    LoggerFactory.logger.error(BackupRestoreDialog.class, e);
                    sendMessage(BACKUP_CONTACTS_FAILED);
                }
            }

            @Override
            public void onCancel()
            {
            }
        };
        final ProgressableTask backup = new ProgressableTask(this, backupContacts, R.string.backup_contacts, R.string.wait, R.string.cancel);
        backup.start();
    }

    /**
     * Contacts are written first and filters second; an exception from the contacts backup skips
     * the filter backup entirely.
     */
    private void backupContacts() throws IOException
    {
        final SpcContactsBackUp backup = new SpcContactsBackUp(this, null);
        backup.backup();
        final SpcFilterBackUp filterBackUp = new SpcFilterBackUp(this, null);
        filterBackUp.backup();
    }

    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the activity; any what-value outside the eight result codes is ignored.
     */
    protected Handler _handler = new Handler()
                               {

                                   @Override
                                   public void handleMessage(final Message msg)
                                   {
                                       switch (msg.what)
                                       {
                                           case RESTORE_CONTACTS_SUCCESS:
                                               Backup.this.handleRestoreContactsSuccess();
                                               break;
                                           case RESTORE_CONTACTS_FAILED:
                                               Backup.this.handleRestoreContactsFailed();
                                               break;
                                           case BACKUP_CONTACTS_SUCCESS:
                                               Backup.this.handleBackupContactsSuccess();
                                               break;
                                           case BACKUP_CONTACTS_FAILED:
                                               Backup.this.handleBackupContactsFailed();
                                               break;
                                           case RESTORE_SETTINGS_SUCCESS:
                                               Backup.this.handleRestoreSettingsSuccess();
                                               break;
                                           case RESTORE_SETTINGS_FAILED:
                                               Backup.this.handleRestoreSettingsFailed();
                                               break;
                                           case BACKUP_SETTINGS_SUCCESS:
                                               Backup.this.handleBackupSettingsSuccess();
                                               break;
                                           case BACKUP_SETTINGS_FAILED:
                                               Backup.this.handleBackupSettingsFailed();
                                               break;
                                       }

                                   }
                               };

    /**
     * Posts an empty message carrying only the code, so it can be called from whichever thread
     * runs a runnable while the handling still happens on the handler's thread.
     */
    public void sendMessage(final int whatId)
    {
        if (this._handler != null)
        {
            this._handler.sendEmptyMessage(whatId);
        }
    }

    /**
     * Message backup does not run here: SelectSpcContacts is opened with an extra marking a
     * message-backup selection, and the work continues from that screen.
     */
    private void backupMessages()
    {
        final Intent intent = new Intent(this, SelectSpcContacts.class);
        intent.putExtra("select_contact", SpcConstant.INTENT_VALUE_SELECT_CONTACT_BACKUP_MESSAGE);
        this.startActivity(intent);
    }

    private void restoreMessages()
    {
        // BackupRestoreDialog reads the "backup_restore" extra to choose restore; no "numbers" or
        // "where" extras are added, so that activity sees null and -1 for them.
        final Intent intent = new Intent(this, BackupRestoreDialog.class);
        intent.putExtra("backup_restore", SpcConstant.INTENT_VALUE_RESTORE);
        this.startActivity(intent);
    }

    private void initViews()
    {
        this._backupButton = this.findViewById(R.id.backup);
        // The backup and restore buttons set the title text to their mode, and the back key resets
        // it.
        this._backupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v)
            {
                Backup.this._backupTextView.setText(R.string.backup);
                Backup.this._restoreTextView.setVisibility(View.GONE);
                Backup.this._backupList.setVisibility(View.VISIBLE);
                // Entering backup mode also hides the restore label and shows the list, so the
                // list is only usable after a mode button has been pressed.
                if (Backup.this._state != STATE_BACKUP_OPEN)
                {
                    Backup.this._state = STATE_BACKUP_OPEN;
                }
            }
        });
        this._restoreButton = this.findViewById(R.id.restore);
        this._restoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v)
            {
                Backup.this._backupTextView.setText(R.string.restore);
                Backup.this._restoreTextView.setVisibility(View.GONE);
                Backup.this._backupList.setVisibility(View.VISIBLE);
                // Same layout change as the backup button, but the title shows the restore string
                // and _state moves to RESTORE_OPEN.
                if (Backup.this._state != STATE_RESTORE_OPEN)
                {
                    Backup.this._state = STATE_RESTORE_OPEN;
                }

            }
        });
        this._backupTextView = (TextView)this.findViewById(R.id.backup_text);
        this._restoreTextView = (TextView)this.findViewById(R.id.restore_text);
        // Looks up the same view id as initListView, so _backupList keeps pointing at the list
        // whose adapter and click listener are already set.
        this._backupList = (ListView)this.findViewById(R.id.backup_list);

    }

    /**
     * Back has two levels: in an open mode it returns the screen to CLOSE (list hidden, restore
     * label shown), and only a back press in CLOSE finishes the activity. The back key is always
     * consumed; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        boolean eat = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            switch (this._state)
            {
                case STATE_CLOSE:
                    this.finish();
                    break;
                case STATE_BACKUP_OPEN:
                case STATE_RESTORE_OPEN:
                    this._backupTextView.setText(R.string.backup);
                    this._restoreTextView.setVisibility(View.VISIBLE);
                    this._backupList.setVisibility(View.GONE);
                    this._state = STATE_CLOSE;
                    break;
            }
            eat = true;
        }
        else
        {
            eat = super.onKeyDown(keyCode, event);
        }
        return eat;
    }
}
