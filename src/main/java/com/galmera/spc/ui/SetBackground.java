/*
 * Lets the user pick a chat background from two built-in images plus, once they are downloaded,
 * numbered remote images, and stores the chosen name in preferences. A remote config file's first
 * line gives the total number of remote images, and a saved count records how many are already
 * local, so only the difference is downloaded. Network and file work runs on worker threads that
 * report back through integer message codes to a Handler. That Handler updates the progress
 * dialog, rebuilds the image list or offers an update on the UI thread. onCreate must set up both
 * bottom-bar buttons before initData, which toggles their visibility.
 */
package com.galmera.spc.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galmera.logger.AndroidLogger;
import com.galmera.logger.LoggerFactory;
import com.galmera.spc.R;
import com.galmera.spc.SpcConstant;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.util.DialogHelper;
import com.galmera.spc.util.FileDownloader;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.DialogAction;
import com.galmera.util.ProgressableRunnable;
import com.galmera.util.ProgressableTask;
import com.galmera.util.ToastUtil;
import com.galmera.util.preference.DefaultPreferenceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SetBackground extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * Background names shown in the gallery, in order: always "l1" and "l2", then either "l3" or
     * "r1" to "rN"; gallery positions index straight into this list.
     */
    private List<String> _images = new ArrayList<String>();

    private View _preview;

    private Button _downloadButton;

    /**
     * Loaded from preferences in initParams and set by setStatusDownloaded; it decides whether the
     * list shows "l3" or the downloaded "r" images, and whether an update check runs.
     */
    private boolean _isBackgroundsDownloaded;

    /**
     * Number of remote images already stored locally; the next download starts at this plus one.
     */
    private int _downloadedCount = 0;

    private ProgressDialog _progessDialog;

    /**
     * Incremented by the download thread and read on the UI thread when each
     * REMOTE_LOAD_ONE_SUCCESS arrives; it is reset to zero when a bulk download ends.
     */
    private int _progress = 0;

    /**
     * Last gallery position selected; the confirm button uses it to pick the name to store.
     */
    private int _currentPosition = 0;

    private View _confirmButton;

    /**
     * Message codes for _handler; each constant selects one branch of handleMessage and must stay
     * distinct.
     */
    public static final int REMOTE_LOAD_SUCCESS = 1;

    public static final int REMOTE_LOAD_FAILED = 2;

    public static final int START_DOWNLOAD = 3;

    public static final int REMOTE_LOAD_ONE_SUCCESS = 4;

    public static final int NEW_UPDATE_FOUND = 5;

    /**
     * Created while the activity is constructed, so it runs on the UI thread and lets worker
     * threads touch dialogs and views only through sendMessage.
     */
    protected Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REMOTE_LOAD_SUCCESS:
                    ToastUtil.alertLong(SetBackground.this, R.string.download_success);
                    _progress = 0;
                    _progessDialog.dismiss();
                    // Rebuilds the list so the newly downloaded "r" images appear in the gallery.
                    initData();
                    break;
                case REMOTE_LOAD_FAILED:
                    ToastUtil.alertLong(SetBackground.this, R.string.server_error);
                    // The bulk download's progress dialog, if one is showing, ends with it.
                    _progress = 0;
                    if (_progessDialog != null) {
                        _progessDialog.dismiss();
                    }
                    break;
                case START_DOWNLOAD:
                    // Sent when the config shows images but none were ever downloaded, so the
                    // download starts without asking.
                    downloadFile();
                    break;
                case NEW_UPDATE_FOUND:
                    // Sent only when images were downloaded before; the user is asked before more
                    // are fetched.
                    newBackgroundsFound();
                    break;
                case REMOTE_LOAD_ONE_SUCCESS:
                    // set progress
                    _progessDialog.setProgress(_progress);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // init log
        LoggerFactory.setLogger(new AndroidLogger());

        setContentView(R.layout.set_background);

        // Views are looked up before initData runs, since it relies on both bar buttons being set.
        _preview = findViewById(R.id.preview);

        initParams();
        initBottomBar();
        initDownloadButton();
        initData();

        // Runs last so the gallery is already built from local data while the network check
        // proceeds.
        checkUpdateInBackground();
    }

    @Override
    public void onResume() {
        // HistoryViewStack is given this class name on resume and again on pause, so the two calls
        // stay paired.
        HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
        super.onResume();
    }

    @Override
    protected void onPause() {
        HistoryViewStack.setPausedActivityName(getClass().getName());
        super.onPause();
    }

    /**
     * Only users who already have the images get an automatic check; others start a download
     * through the download button.
     */
    private void checkUpdateInBackground() {
        if (_isBackgroundsDownloaded) {
            new AsyncCheckUpdate().execute(new Void[] {
                null
            });
        }
    }

    /**
     * Initiate parameters
     */
    private void initParams() {
        this._isBackgroundsDownloaded = DefaultPreferenceUtil.getBoolean(this,
                "is_backgrounds_downloaded", false);
        this._downloadedCount = DefaultPreferenceUtil.getInt(this, "downloaded_backgrounds_count",
                0);
    }

    /**
     * Initiate data
     */
    private void initData() {
        this._downloadButton.setVisibility(View.GONE);
        this._confirmButton.setVisibility(View.VISIBLE);
        initBackgroundImages();
        initGallery();
    }

    /**
     * Called from the Handler on the UI thread; choosing Download starts the same bulk download as
     * a first-time download, while Ignore does nothing.
     */
    private void newBackgroundsFound() {
        DialogAction yes = new DialogAction() {
            @Override
            public void doAction() {
                downloadFile();
            }
        };

        DialogHelper.show2ButtonDialog(SetBackground.this, R.string.new_backgrounds,
                R.string.alert, R.string.download, R.string.ignore, yes, null);
    }

    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        this._currentPosition = position;
        
        // Set preview image
        this._preview.setBackgroundDrawable(SpcUtil.getBackgroundImage(this, _images.get(position)));

        // Once images are downloaded every position is a real image, so the buttons keep the state
        // set by initData.
        if (!this._isBackgroundsDownloaded) {
            // position 2 stands for the backgrounds that still have to be downloaded.
            if (position == 2) {
                this._downloadButton.setVisibility(View.VISIBLE);
                this._confirmButton.setVisibility(View.GONE);
            } else {
                this._downloadButton.setVisibility(View.GONE);
                this._confirmButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onNothingSelected(AdapterView<?> arg0) {
        // do nothing
    }

    private void initGallery() {
        Gallery g = (Gallery) findViewById(R.id.gallery);
        g.setAdapter(new ImageAdapter(this));
        g.setOnItemSelectedListener(this);
    }

    protected void initBottomBar() {
        this._confirmButton = findViewById(R.id.left_bar);
        ImageView iv = (ImageView) findViewById(R.id.left_bar_icon);
        iv.setImageResource(R.drawable.confirm);
        this._confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With images not yet downloaded, position 2 is "l3", which is never stored; its
                // click falls through and does nothing, and the download button is shown there
                // instead.
                String name = _images.get(_currentPosition);
                
                // resource images
                if (!_isBackgroundsDownloaded) {
                    if (_currentPosition < 2) {
                        DefaultPreferenceUtil.setString(SetBackground.this, "stored_background", name);
                        finish();
                        return;
                    }
                } 
                
                // downloaded images
                else {
                    DefaultPreferenceUtil.setString(SetBackground.this, "stored_background", name);
                    finish();
                    return;
                }
            }
        });

        View rightBottomButton = findViewById(R.id.right_bar);
        ImageView imageView = (ImageView) findViewById(R.id.right_bar_icon);
        imageView.setImageResource(R.drawable.cross);

        rightBottomButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetBackground.this.finish();
            }
        });
    }

    private void initDownloadButton() {
        this._downloadButton = (Button) findViewById(R.id.download_button);

        this._downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Unregistered users are sent to GetFullVersion instead of downloading; only
                // registered users reach startDownload.
                if (!AdMgr.isRegister(SetBackground.this)) {
                    DialogAction yesAction = new DialogAction() {
                        public void doAction() {
                            Intent i = new Intent(SetBackground.this, GetFullVersion.class);
                            startActivity(i);
                        }
                    };

                    DialogHelper.show2ButtonDialog(SetBackground.this, R.string.for_full_version,
                            R.string.alert, R.string.buy_now, R.string.cancel, yesAction, null);
                } else {
                    startDownload();
                }
            }
        });
    }

    /**
     * Start to download all background images
     */
    private void startDownload() {
        // Runs under a ProgressableTask; an IOException from the config fetch or its parsing
        // becomes REMOTE_LOAD_FAILED. Its onCancel does nothing.
        ProgressableRunnable runnable = new ProgressableRunnable() {
            public void run() {
                try {
                    checkUpdate();
                } catch (IOException e) {
                    SetBackground.this.sendMessage(REMOTE_LOAD_FAILED);
                    LoggerFactory.logger.error(SetBackground.class, e);
                }
            }

            public void onCancel() {
            }
        };

        ProgressableTask task = new ProgressableTask(this, runnable,
                R.string.downloading_bacgrounds, R.string.wait, R.string.cancel);
        task.start();
    }

    /**
     * Runs off the UI thread. It fetches the config, compares its count with _downloadedCount and
     * sends one message code; when the remote count is not larger, no message is sent.
     */
    private void checkUpdate() throws IOException {
        // get remote file bg.config to check the remote file count
        FileDownloader.downloadFile("http://www.bgserver.example/gallery/spc_bg/bg.config",
                SpcConstant.LOCAL_BACKGROUND_CONFIG, true);

        int count = getImageCount();
        if (count > _downloadedCount) {
            if (_isBackgroundsDownloaded) {
                sendMessage(NEW_UPDATE_FOUND);
            } else {
                sendMessage(START_DOWNLOAD);
            }
        }
    }

    /**
     * Runs on the UI thread. It re-reads the local config to size the progress dialog. For
     * example, with 5 downloaded and a config count of 8, the maximum is 3. It then downloads the
     * images on a new thread.
     */
    private void downloadFile() {
        try {
            final int count = getImageCount();

            this._progessDialog = new ProgressDialog(this);
            this._progessDialog.setTitle(R.string.downloading_bacgrounds);
            this._progessDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            this._progessDialog.setMax(count - _downloadedCount);
            this._progessDialog.show();

            Thread tread = new Thread("ProgressableTask") {
                public void run() {
                    try {
                        downloadRemoteFile(count);
                        sendMessage(REMOTE_LOAD_SUCCESS);
                    } catch (IOException e) {
                        sendMessage(REMOTE_LOAD_FAILED);
                        LoggerFactory.logger.error(SetBackground.class, e);
                    }
                }
            };

            tread.start();
        } catch (IOException e) {
            // Reached when the local config cannot be read or parsed; no dialog or thread has been
            // created yet.
            ToastUtil.alertLong(this, R.string.sdcard_not_found);
            LoggerFactory.logger.error(SetBackground.class, e);
        }
    }

    /**
     * Downloads images _downloadedCount+1 through count in order. For example, 5 stored and count
     * 8 fetches r6, r7 and r8. An IOException stops the loop before setStatusDownloaded, so the
     * saved count is unchanged and a later run starts at the same index again.
     */
    private void downloadRemoteFile(int count) throws IOException {
        // _downloadedCount is the current downloaded count.
        for (int i = _downloadedCount + 1; i <= count; i++) {
            String remoteFileName = "http://www.bgserver.example/gallery/spc_bg/r" + i + ".png";
            String localFileName = "/sdcard/.spc/bg/r" + i + ".png";
            FileDownloader.downloadFile(remoteFileName, localFileName, true);

            // Read by the Handler for setProgress; each success message follows this increment.
            this._progress = this._progress + 1;

            LoggerFactory.logger.error(SetBackground.class, "downloaded ----> " + localFileName);
            sendMessage(REMOTE_LOAD_ONE_SUCCESS);
        }

        // Set status downloaded
        setStatusDownloaded(count);
    }

    /**
     * Writes the flag and count to preferences and to the fields together, so initParams on the
     * next launch sees the same state initData uses now.
     */
    private void setStatusDownloaded(int count) {
        DefaultPreferenceUtil.setBoolean(SetBackground.this, "is_backgrounds_downloaded", true);
        this._isBackgroundsDownloaded = true;

        // Update downloaded file count at the same time.
        DefaultPreferenceUtil.setInt(this, "downloaded_backgrounds_count", count);
        this._downloadedCount = count;
    }

    /**
     * Initiate background images
     */
    private void initBackgroundImages() {
        // Cleared first because initData can run again after a download, and stale entries would
        // duplicate positions.
        this._images.clear();

        try {
            this._images.add("l1");
            this._images.add("l2");

            // If reading the config fails, the list keeps only "l1" and "l2" and a toast is shown.
            if (this._isBackgroundsDownloaded) {
                // The update check may raise the config's count before those images are downloaded.
                int count = Math.min(getImageCount(), this._downloadedCount);

                for (int i = 1; i <= count; i++) {
                    String imageName = "r" + i;
                    this._images.add(imageName);
                }
            } else {
                this._images.add("l3");
            }
        } catch (FileNotFoundException e) {
            ToastUtil.alertLong(this, R.string.sdcard_not_found);
            LoggerFactory.logger.error(SetBackground.class, e);
        } catch (IOException e) {
            ToastUtil.alertLong(this, R.string.sdcard_not_found);
            LoggerFactory.logger.error(SetBackground.class, e);
        }

    }

    /**
     * Reads only the config's first line as a decimal count, with surrounding whitespace trimmed.
     * A parse failure becomes an IOException, so callers handle a single exception type. The
     * reader is closed on every path.
     */
    private int getImageCount() throws IOException {
        FileReader fr = new FileReader(new File(SpcConstant.LOCAL_BACKGROUND_CONFIG));

        BufferedReader br = new BufferedReader(fr);
        try {
            String countString = br.readLine();

            // An empty file reads as "null"; a count that isn't a number fails as a bad file.
            return Integer.parseInt(String.valueOf(countString).trim());
        } catch (NumberFormatException e) {
            throw new IOException(e);
        } finally {
            br.close();
        }
    }

    // Convenience layer when send message to Handler
    public void sendMessage(int messageCode) {
        if (this._handler != null)
            this._handler.sendEmptyMessage(messageCode);
    }

    /**
     * Runs checkUpdate on a background thread; failures are only logged, with no toast or dialog,
     * and the result is always null.
     */
    class AsyncCheckUpdate extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... arg0) {

            try {
                checkUpdate();
            } catch (IOException e) {
                LoggerFactory.logger.error(SetBackground.class, e);
            }
            return null;
        }

    }

    /**
     * Builds a gallery cell for each entry of the outer _images list, so it reflects whatever
     * initBackgroundImages last produced.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context _context;

        public ImageAdapter(Context c) {
            this._context = c;
        }

        public int getCount() {
            return _images.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Creates a fresh ImageView on every call rather than reusing convertView; "l2" uses a
         * bundled thumbnail drawable, and every other name is loaded through
         * SpcUtil.getBackgroundSmallImage.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(_context);

            String backgroundName = _images.get(position);

            if ("l2".equals(backgroundName)) {
                i.setImageResource(R.drawable.l2_thumbnail);
            } else {
                i.setImageDrawable(SpcUtil.getBackgroundSmallImage(SetBackground.this,
                        _images.get(position)));
            }

            i.setAdjustViewBounds(true);
            i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            return i;
        }

    }

}
