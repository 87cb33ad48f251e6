/*
 * Runs a message backup or restore on an AsyncTask and shows its progress. Mode, phone numbers and
 * destination come from intent extras read in onCreate; the task then writes messages to a file
 * (also backing up contacts and filters), renders them into an in-memory string for mail, or
 * restores them. Progress and completion travel as what-codes through sendMessage to _handler,
 * which updates the progress bar and counters and, on FINISH_ALL_NUMBERS, shows the file path,
 * opens a mail or toasts restore success before finishing. notifyStartOneNumber and
 * notifyFinishOnMessage let other code feed per-number and per-message progress into that same
 * path.
 */
package com.galmera.spc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.R;
import com.galmera.spc.SpcConstant;
import com.galmera.spc.backup.SpcContactsBackUp;
import com.galmera.spc.backup.SpcFilterBackUp;
import com.galmera.spc.backup.SpcSMSBackUp;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.util.AndroidUtil;
import com.galmera.util.DialogAction;
import com.galmera.util.DialogHelper;
import com.galmera.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class BackupRestoreDialog extends Activity
{
    /**
     * Numbers whose messages are backed up; in backup mode its size is the total used for the
     * remaining-numbers count.
     */
    private HashSet<String> _numbers;

    /**
     * Path returned by the SD card backup, inserted into the success dialog text.
     */
    private String _backupFilePath;

    /**
     * Mail body filled by backupToGmail; it stays empty unless the mail branch ran.
     */
    private String _backupContent;

    private ProgressBar _backupProgress;

    private TextView _currentBackupNumber;

    private TextView _leftNumberCount;

    private TextView _messageCount;

    /**
     * What-codes handled by _handler; START_ONE_NUMBER and FINISH_ONE_MESSAGE drive the progress
     * views, FINISH_ALL_NUMBERS ends the screen.
     */
    public static final int BACKUP_MESSAGES_FAILED = 2;

    public static final int START_BACKUP_MESSAGES = 1;

    public static final int FINISH_ONE_MESSAGE = 3;

    public static final int START_ONE_NUMBER = 4;

    public static final int FINISH_ALL_NUMBERS = 5;

    private String _currentNumber;

    /**
     * Per-number progress: the total is set through setTotalMessageCountOfNumber, the finished
     * count is reset on each START_ONE_NUMBER and bumped on each FINISH_ONE_MESSAGE.
     */
    private int _totalMessageCountOfNumber = 0;

    private int _finishedMessageCountOfNumber = 0;

    /**
     * Counts numbers started so far; it never resets, so the remaining count shrinks across the
     * whole run.
     */
    private int _finishedNumberCount = 0;

    /**
     * Total used for the remaining-numbers count in restore mode, set only through
     * setTotalNumberCount.
     */
    private int _totalNumberCountForRestore = 0;

    // 1 means backup, any other value means restore
    private int _type = -1;

    // 0 means SD card, any other value means mail
    private int _whereToBackup = -1;

    @Override
    public void onCreate(final Bundle icicle)
    {
        super.onCreate(icicle);
        // Empty defaults so the dialog text and mail body have a value even when a branch never
        // fills them.
        this._backupContent = "";
        this._backupFilePath = "";
        // SpcDBHelper is initialized before the task starts, as the backup and restore work runs
        // after this point.
        SpcDBHelper.init(this);
        this.setContentView(R.layout.backup_messages);
        this.initParameters();
        // A missing "backup_restore" extra leaves the default -1, and the activity closes without
        // starting any work.
        if (this._type == -1)
        {
            this.finish();
        }
        else
        {
            this.setTitle();
            this.initViews();
            final BackupAsyncTask task = new BackupAsyncTask();
            task.execute();
        }
    }

    @Override
    public void onResume()
    {
        HistoryViewStack.isBackFromOtherApp(this, this.getClass().getName());
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        HistoryViewStack.setPausedActivityName(this.getClass().getName());
        super.onPause();
    }

    private void initParameters()
    {
        final Intent intent = this.getIntent();
        this._type = intent.getIntExtra("backup_restore", -1);
        // The unchecked cast assumes the "numbers" extra was put as a HashSet of strings; an
        // absent extra leaves _numbers null.
        this._numbers = (HashSet<String>)intent.getSerializableExtra("numbers");
        this._whereToBackup = intent.getIntExtra("where", -1);
    }

    private void setTitle()
    {
        if (this._type == SpcConstant.INTENT_VALUE_BACKUP)
        {
            this.setTitle(R.string.backup);
        }
        else
        {
            this.setTitle(R.string.restore);
        }
    }

    private void initViews()
    {
        this._backupProgress = (ProgressBar)this.findViewById(R.id.progress_bar);
        this._currentBackupNumber = (TextView)this.findViewById(R.id.current_number);
        this._messageCount = (TextView)this.findViewById(R.id.message_count);
        this._leftNumberCount = (TextView)this.findViewById(R.id.left_count);
    }

    class BackupAsyncTask extends AsyncTask<Void, Void, Integer>
    {
        @Override
        protected Integer doInBackground(final Void... params)
        {
            try
            {
                if (BackupRestoreDialog.this._type == SpcConstant.INTENT_VALUE_BACKUP)
                {
                    BackupRestoreDialog.this.backupMessages();
                }
                else
                {
                    BackupRestoreDialog.this.restoreMessages();
                }
                BackupRestoreDialog.this.sendMessage(FINISH_ALL_NUMBERS);
            }
            catch (final IOException e)
            {
                LoggerFactory.logger.error(BackupRestoreDialog.class, e);
                BackupRestoreDialog.this.sendMessage(BACKUP_MESSAGES_FAILED);
            }
            catch (final ParserConfigurationException e)
            {
                LoggerFactory.logger.error(BackupRestoreDialog.class, e);
                BackupRestoreDialog.this.sendMessage(BACKUP_MESSAGES_FAILED);
            }
            catch (final SAXException e)
            {
                LoggerFactory.logger.error(BackupRestoreDialog.class, e);
                BackupRestoreDialog.this.sendMessage(BACKUP_MESSAGES_FAILED);
            }
            return null;
        }
    }

    private void backupMessages() throws IOException
    {
        final SpcSMSBackUp backup = new SpcSMSBackUp(this, null);
        // Only the SD card branch stores a path and backs up contacts and filters; every other
        // destination value takes the mail branch.
        if (this._whereToBackup == SpcConstant.INTENT_VALUE_SDCARD)
        {
            this._backupFilePath = backup.backup(this._numbers);
            this.backupContacts();
        }
        else
        {
            this.backupToGmail(backup);
        }
    }

    private void backupContacts() throws IOException
    {
        final SpcContactsBackUp backup = new SpcContactsBackUp(this, null);
        backup.backup();
        final SpcFilterBackUp filterBackUp = new SpcFilterBackUp(this, null);
        filterBackUp.backup();
    }

    private void backupToGmail(final SpcSMSBackUp backup) throws IOException
    {
        // The backup is rendered into memory and turned into a string with the platform default
        // charset; _backupContent is only set if backupToStream returns normally.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            backup.backupToStream(baos, this._numbers);

        }
        catch (final IOException e)
        {
            LoggerFactory.logger.error(BackupRestoreDialog.class, e);
            // doInBackground reports the failure; no mail is sent.
            throw e;
        }
        this._backupContent = baos.toString();
    }

    private void restoreMessages() throws IOException, ParserConfigurationException, SAXException
    {
        final SpcSMSBackUp backup = new SpcSMSBackUp(this, null);
        // Passes false to restore, whereas contacts and filters are restored with true elsewhere.
        backup.restore(false);
    }

    public void setTotalNumberCount(final int count)
    {
        this._totalNumberCountForRestore = count;
    }

    public void setCurrentNumber(final String number)
    {
        this._currentNumber = number;
    }

    public void setTotalMessageCountOfNumber(final int count)
    {
        this._totalMessageCountOfNumber = count;
    }

    /**
     * Resets the per-number message count and recomputes the remaining numbers. Example: with 3
     * numbers, the first call bumps _finishedNumberCount to 1 and shows 2 remaining, the third
     * shows 0. The bar's maximum comes from _totalMessageCountOfNumber, so it must be set before
     * START_ONE_NUMBER is posted.
     */
    private void onStartBackupOneNumber(final int totalNumberCount)
    {
        this._currentBackupNumber.setText(this._currentNumber);
        this._finishedMessageCountOfNumber = 0;
        this._finishedNumberCount++;
        final int leftNumberCount = totalNumberCount - this._finishedNumberCount;
        final String leftCountString = this.getString(R.string.left_count, leftNumberCount);
        this._leftNumberCount.setText(leftCountString);
        this._backupProgress.setMax(this._totalMessageCountOfNumber);
        this._backupProgress.setProgress(0);

    }

    /**
     * Advances the bar by one and shows finished over total for the current number; with a total
     * of 10, the fourth call shows "4/10".
     */
    private void onFinishOneMessage()
    {
        this._finishedMessageCountOfNumber++;
        this._backupProgress.setProgress(this._finishedMessageCountOfNumber);
        final String leftMessageString = this._finishedMessageCountOfNumber + "/" + this._totalMessageCountOfNumber;
        this._messageCount.setText(leftMessageString);
    }

    protected Handler _handler = new Handler()
                               {

                                   @Override
                                   public void handleMessage(final Message msg)
                                   {
                                       switch (msg.what)
                                       {
                                           case BACKUP_MESSAGES_FAILED:
                                               BackupRestoreDialog.this.handleBackupMessagesFailed();
                                               break;
                                           case FINISH_ONE_MESSAGE:
                                               BackupRestoreDialog.this.onFinishOneMessage();
                                               break;
                                           case START_ONE_NUMBER:
                                               // The total passed in depends on the mode: the size
                                               // of _numbers for backup, the value from
                                               // setTotalNumberCount for restore.
                                               if (BackupRestoreDialog.this._type == SpcConstant.INTENT_VALUE_BACKUP)
                                               {
                                                   BackupRestoreDialog.this.onStartBackupOneNumber(BackupRestoreDialog.this._numbers.size());
                                               }
                                               else
                                               {
                                                   BackupRestoreDialog.this.onStartBackupOneNumber(BackupRestoreDialog.this._totalNumberCountForRestore);
                                               }
                                               break;
                                           case FINISH_ALL_NUMBERS:
                                               BackupRestoreDialog.this.onFinishAllMessage();
                                               break;
                                       }

                                   }
                               };

    public void sendMessage(final int whatId)
    {
        if (this._handler != null)
        {
            this._handler.sendEmptyMessage(whatId);
        }
    }

    /**
     * Backup to SD card finishes only when the user confirms the result dialog; backup by mail and
     * restore finish right away.
     */
    private void onFinishAllMessage()
    {
        if (this._type == SpcConstant.INTENT_VALUE_BACKUP)
        {
            if (this._whereToBackup == SpcConstant.INTENT_VALUE_SDCARD)
            {
                this.showBackupToSDcardResult();
            }
            else
            {
                this.sendEmail();
                this.finish();
            }
        }
        else
        {
            ToastUtil.alertLong(this, R.string.restore_success);
            this.finish();
        }

    }

    private void showBackupToSDcardResult()
    {
        final String msg = this.getString(R.string.backup_messages_success, this._backupFilePath);
        DialogHelper.showButtonDialog(this, msg, R.string.backup_messages, R.string.ok, new DialogAction() {

            @Override
            public void doAction()
            {
                BackupRestoreDialog.this.finish();
            }
        }, -1);
    }

    private void sendEmail()
    {
        // An empty recipient array is passed, with the backup_title string as subject and
        // _backupContent as body.
        AndroidUtil.sendMail(this, new String[0], this.getString(R.string.backup_title), this._backupContent);
    }

    private void handleBackupMessagesFailed()
    {
        // A failure only shows a toast; the activity stays open.
        ToastUtil.alertLong(this, R.string.applying_failed);
    }

    /**
     * Stores the number and its message total before posting START_ONE_NUMBER, since the handler
     * reads both fields when it runs onStartBackupOneNumber.
     */
    public void notifyStartOneNumber(final String number, final int totalCount)
    {
        this.setCurrentNumber(number);
        this.setTotalMessageCountOfNumber(totalCount);
        this.sendMessage(START_ONE_NUMBER);
    }

    public void notifyFinishOnMessage()
    {
        this.sendMessage(FINISH_ONE_MESSAGE);
    }
}
