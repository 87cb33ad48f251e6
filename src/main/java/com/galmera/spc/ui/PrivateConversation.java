/*
 * Runs the app's main menu screen, which wires two tappable icon grids to other screens and tools
 * and shows whether protection is switched on. The work is split across lifecycle calls. onCreate
 * sets up ads, the database, the security tip dialog and the update check. onResume loads the
 * background on a worker thread and rebuilds both grids and the status bar, so preference changes
 * made on other screens show up on return. Update data goes into PreferenceMgr when
 * checkUpdateFromServer runs, and a later checkUpdate reads it back to decide whether to show the
 * new-version dialog.
 */
package com.galmera.spc.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmera.demo.layout.LayoutManager;
import com.galmera.logger.LoggerFactory;
import com.galmera.rpc.update.CheckVersionData;
import com.galmera.rpc.update.UpdateBase;
import com.galmera.spc.IPostMessage;
import com.galmera.spc.R;
import com.galmera.spc.SpcConstant;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.adapter.GridViewAdapter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.preference.PreferenceMgr;
import com.galmera.spc.ui.setting.Setting;
import com.galmera.spc.util.GridMenuUtil;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.spc.util.SpcUtil;
import com.galmera.util.AndroidUtil;
import com.galmera.util.DialogAction;
import com.galmera.util.DialogHelper;
import com.galmera.util.RegisterHelper;
import com.galmera.util.preference.DefaultPreferenceUtil;

import java.util.Locale;

public class PrivateConversation extends Activity implements IPostMessage {

	private PreferenceMgr _preferenceMgr = null;

	private GridViewAdapter _adapter;
	private GridView _gridMenu;

	private ImageView _shieldImageView;
	private TextView _protectingTextView;

	/**
	 * Written by the AsyncSetBackground worker and read by _backgroundHandler on the UI thread;
	 * the message is sent only after the field is set.
	 */
	private BitmapDrawable _background;

	public static final int SET_BACKGROUNDS_SUCCESS = 1;
	/**
	 * Created while the activity is constructed on the main thread, so the wrapper view is only
	 * touched on the UI thread, never from the worker that loaded the image.
	 */
	protected Handler _backgroundHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_BACKGROUNDS_SUCCESS:
				View wrapper = PrivateConversation.this
						.findViewById(R.id.wrapper);
				wrapper.setBackgroundDrawable(_background);
				break;
			}
		}
	};

	protected Handler _handler = new Handler();

	/**
	 * The three AsyncTasks exist only to move blocking work off the UI thread; each returns null
	 * and none overrides onPostExecute, so results travel through shared state or preferences
	 * instead.
	 */
	class AsyncSetBackground extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			setBackground();
			return null;
		}
	}

	class AsyncLoader extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			checkUpdateFromServer();
			return null;
		}
	}

	class AsyncCheckImei extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			checkImei();
			return null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LoggerFactory.logger.error(PrivateConversation.class,
				"PrivateConversation : onCreate");

		_preferenceMgr = new PreferenceMgr(this);

		setContentView(R.layout.main_menu);

		// LayoutManager, AdMgr and SpcDBHelper are set up here, before any menu action can use
		// them.
		LayoutManager.init(this);

		AdMgr.initAd(this, null, true);

		SpcDBHelper.init(this);

		setTitle(R.string.spc);

		popupTipsWhenUpdate();

		popupMMSTips();

		checkUpdate();

	}

	/**
	 * Runs on the AsyncSetBackground worker thread. Falls back to "l2" when no background has been
	 * stored, then hands the loaded drawable to _backgroundHandler for the UI-thread update.
	 */
	private void setBackground() {
		String backgroundName = DefaultPreferenceUtil.getString(this,
				"stored_background", "l2");
		_background = SpcUtil.getBackgroundImage(this, backgroundName);
		sendMessage(SET_BACKGROUNDS_SUCCESS);
	}

	/**
	 * Posts an empty message so the handler applies the result on its own thread; the null check
	 * skips the send if the handler is absent.
	 */
	public void sendMessage(int msgId) {
		if (_backgroundHandler != null) {
			_backgroundHandler.sendEmptyMessage(msgId);
		}
	}

	private void checkUpdate() {
		// The build's version code is parsed from a string resource, so that resource must hold a
		// plain integer.
		int versionCode = Integer.valueOf(getString(R.string.version_code));
		int latestVersionCode = _preferenceMgr.getLatestVersionCode();

		if (versionCode < latestVersionCode) {
			// A newer version is only known from an earlier server check stored in preferences.
			// The nag interval is 3*24*3600*1000 = 259,200,000 ms, which still fits in an int.
			LoggerFactory.logger.error(this.getClass(),
					"versionCode < latestVersionCode", versionCode,
					latestVersionCode);
			// remind about the newer version at most once every 3 days
			if (_preferenceMgr.getLastPopNewVersionTime() + 3 * 24 * 3600
					* 1000 < System.currentTimeMillis()) {
				popNewVersion();
				_preferenceMgr
						.setLastPopNewVersionTime(System.currentTimeMillis());
			}
		} else {
			// The server is asked again only once 6*24*3600*1000 = 518,400,000 ms have passed
			// since the last "already newest" answer. An RPC error leaves the timestamp unchanged,
			// so the check runs again at the next launch.
			if (_preferenceMgr.getLastCheckTime() + 6 * 24 * 3600 * 1000 < System
					.currentTimeMillis()) {
				LoggerFactory.logger.error(this.getClass(),
						"checkUpdateFromServer");
				new AsyncLoader().execute(new Void[] { null });
				new AsyncCheckImei().execute(new Void[] { null });
			}
		}
	}

	/**
	 * This only acts when the app is marked registered and the server rejects this device's IMEI.
	 * Both the registered flag and the stored register code are then reset.
	 */
	private void checkImei() {
		if (AdMgr.isRegister(this)
				&& !UpdateBase.checkIMEI("spc",
						SpcUtil.getIMEI(this))) {
			AdMgr.setNotRegister(this);
			RegisterHelper.setRegisterCode(this, "1234");
		}
	}

	private void checkUpdateFromServer() {
		int versionCode = Integer.valueOf(getString(R.string.version_code));
		CheckVersionData result = UpdateBase.chechUpdate(
				"spc", versionCode);
		// HAS_NEWER_VERSION stores the link, changelog and version for checkUpdate but not the
		// check time; from then on the latestVersionCode comparison takes the reminder branch
		// instead.
		switch (result.checkResult) {
		case CheckVersionData.HAS_NEWER_VERSION:
			LoggerFactory.logger.error(PrivateConversation.class,
					"HAS_NEWER_VERSION");
			_preferenceMgr.setApkDownloadLink(result.apkDownloadLink);
			_preferenceMgr.setChangeLog(result.changeLog);
			_preferenceMgr.setLatestVersionCode(result.latestVersionCode);
			break;
		case CheckVersionData.ALREADY_NEWEST_VERSION:
			LoggerFactory.logger.error(PrivateConversation.class,
					"ALREADY_NEWEST_VERSION");
			_preferenceMgr.setLastCheckTime(System.currentTimeMillis());
			break;
		case CheckVersionData.RPC_ERROR:
			LoggerFactory.logger.error(PrivateConversation.class, "RPC_ERROR");
			break;
		}

	}

	/**
	 * The changelog and download link come from the last HAS_NEWER_VERSION result. The whole text
	 * is coloured white, and the positive button opens a market search for this package.
	 */
	private void popNewVersion() {
		String message = _preferenceMgr.getChangeLog();
		message += "\n\nYou can download it at google market by clicking 'Update' button below."
				+ "\n\nOr you can download it by the web link:\n"
				+ _preferenceMgr.getApkDownloadLink();
		SpannableStringBuilder buf = new SpannableStringBuilder(message);
		buf.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0,
				buf.length(), 0);

		DialogHelper.showInfoDialog(this, buf, R.string.newer_version_available,
				R.string.check_it_on_market, R.string.remind_me_later,
				new DialogAction() {

					@Override
					public void doAction() {
						Uri uri = Uri
								.parse("market://search?q=pname:com.galmera.spc");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}

				}, null);
	}

	@Override
	public void onResume() {
		// check whether the app is being resumed from another app
		HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
		super.onResume();

		// The background loads off the UI thread while the grids and status view are rebuilt
		// synchronously, so a newly chosen theme or a changed "spc" setting appears whenever this
		// screen resumes.
		new AsyncSetBackground().execute(new Void[] { null });
		initListView();
		initBottomView();
		initToolBox();
	}

	@Override
	protected void onPause() {
		HistoryViewStack.setPausedActivityName(getClass().getName());
		super.onPause();
	}

	private void initListView() {
		_gridMenu = (GridView) findViewById(R.id.grid_menu);

		_gridMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v,
					int position, long id) {
				// Positions follow the order of GridMenuUtil's main menu arrays; reordering those
				// arrays requires reordering these cases to match.
				switch (position) {
				case 0:
					privateConversation();
					break;
				case 1:
					blockSettings();
					break;
				case 2:
					blockLogs();
					break;
				case 3:
					setting();
					break;
				case 4:
					changeTheme();
					break;
				case 5:
					showHelp();
					break;
				case 6:
					com.galmera.spc.util.DialogHelper
							.showAboutDialog(PrivateConversation.this);
					break;
				case 7:
					buyNow();
					break;
				}
			}
		});

		// A new adapter is built on every resume, replacing the previous one.
		_adapter = new GridViewAdapter(this, _preferenceMgr,
				GridMenuUtil.getMainMenuIconResArray(this),
				GridMenuUtil.getMainMenuNameResArray(this));
		_gridMenu.setAdapter(_adapter);
	}

	private void changeTheme() {
		Intent i = new Intent(this, SetBackground.class);
		startActivity(i);
	}

	private void initToolBox() {
		GridView gridMenu = (GridView) findViewById(R.id.tools);

		gridMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v,
					int position, long id) {
				// Positions follow the order of GridMenuUtil's tools arrays, in the same way as
				// the main grid.
				switch (position) {
				case 0:
					showTips();
					break;
				case 1:
					backup();
					break;
				case 2:
					lableList();
					break;
				case 3:
					filters();
					break;
				case 4:
					applyFilters();
					break;
				case 5:
					showFeedback();
					break;
				}
			}
		});

		GridViewAdapter adapter = new GridViewAdapter(this, _preferenceMgr,
				GridMenuUtil.getToolsIconResArray(this),
				GridMenuUtil.getToolsNameResArray(this));
		gridMenu.setAdapter(adapter);
	}

	private void privateConversation() {
		startActivity(new Intent(this, Conversation.class));
		// Finishing here takes this menu off the back stack, so Back from Conversation does not
		// return to it.
		finish();
	}

	private void blockSettings() {
		startActivity(new Intent(this, BlockSettingTab.class));
	}

	private void blockLogs() {
		Intent i = SpcUtil.getLogIntent(this, "label",
				(FilterManager.INSTANSE.getSpamLabelID()) + "", "label");
		startActivity(i);
	}

	private void lableList() {
		startActivity(new Intent(this, LabelList.class));
	}

	private void applyFilters() {
		Intent i = new Intent(this, SelectSpcContacts.class);
		i.putExtra("select_contact", SpcConstant.INTENT_VALUE_SELECT_CONTACT_APPLY_FILTER);
		startActivity(i);
	}

	private void backup() {
		startActivity(new Intent(this, Backup.class));
	}

	private void buyNow() {
		Intent i = new Intent(this, GetFullVersion.class);
		startActivity(i);
	}

	private void initBottomView() {
		_shieldImageView = (ImageView) findViewById(R.id.shield);
		_protectingTextView = (TextView) findViewById(R.id.protecting);

		// The preference defaults to true, so a device that has never saved it shows the green
		// "protecting" state.
		boolean isSpcEnable = DefaultPreferenceUtil.getBoolean(this,
				"spc", true);
		if (!isSpcEnable) {
			_shieldImageView.setImageResource(R.drawable.shield_gray);
			_protectingTextView.setTextColor(Color.GRAY);
			_protectingTextView.setText(R.string.spc_disabled);
		} else {
			_shieldImageView.setImageResource(R.drawable.shield);
			_protectingTextView.setTextColor(Color.parseColor("#FF276024"));
			_protectingTextView.setText(R.string.spc_protecting);
		}
	}

	private void setting() {
		Intent i = new Intent(this, Setting.class);
		startActivity(i);
	}

	private void showFeedback() {
		String feedbackHint = getString(R.string.feedback_hint);
		String osVersion = Build.VERSION.RELEASE;
		String deviceModel = Build.MODEL;
		String swVersion = getString(R.string.version);

		AndroidUtil.sendMail(
				this,
				new String[] { "support@feedback.example" },
				"[SPC] Feedback",
				"\n\n\n\n\n\n\n*************************\n" + feedbackHint
						+ "\nOS version: " + osVersion + "\nDevice model: "
						+ deviceModel + "\nSW version: " + swVersion
						+ "\n*************************\n\n");
	}

	private void showHelp() {
		String filename = SpcConstant.HELP_DOC_PATH;
		Locale locale = getResources().getConfiguration().locale;
		// The language code chooses the file; for an English locale the name becomes HELP_DOC_PATH
		// + "-en.html".
		filename += "-" + locale.getLanguage() + ".html";

		com.galmera.spc.util.DialogHelper.showWebViewDialog(this, filename,
				R.string.help, R.string.ok);
	}

	private void filters() {
		Intent i = new Intent(this, FilterList.class);
		startActivity(i);
	}

	/**
	 * The saved value defaults to "0", so a first run or an upgrade stores the current version
	 * code; nothing else happens here.
	 */
	private void popupTipsWhenUpdate() {
		String savedVersionCode = DefaultPreferenceUtil.getString(this,
				"last_saved_version_code", "0");
		String currentVersionCode = getString(R.string.version_code);

		if (!savedVersionCode.equals(currentVersionCode)) {
			DefaultPreferenceUtil.setString(this,
					"last_saved_version_code", currentVersionCode);
		}
	}

	private static final String SHOWED_SECURITY_TIPS = "security_tips";

	private void popupMMSTips() {
		boolean isShown = DefaultPreferenceUtil.getBoolean(this,
				SHOWED_SECURITY_TIPS, false);
		// The dialog comes back on every launch until the second button stores the flag; the
		// download button leaves the flag unset.
		if (!isShown) {
			DialogHelper.showButtonDialog(this,
					getString(R.string.security_tips_msg),
					R.string.security_tips_title, R.string.download,
					R.string.nerver_ask_me_again, new DialogAction() {

						@Override
						public void doAction() {
							Uri uri = Uri
									.parse("market://search?q=pname:com.galmera.security2");
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					}, new DialogAction() {

						@Override
						public void doAction() {
							DefaultPreferenceUtil.setBoolean(
									PrivateConversation.this,
									SHOWED_SECURITY_TIPS, true);
						}
					}, R.drawable.security);
		}
	}

	private void showTips() {
		try {
			String tips = getString(R.string.tips_disable_sms_notification);
			// Styling is only tried when the text contains "Updates" and the locale is English;
			// otherwise the whole text is shown in white.
			final int updatesStartIndex = tips.indexOf("Updates");
			Locale locale = getResources().getConfiguration().locale;

			if (updatesStartIndex != -1
					&& "en".equals(locale.getLanguage())) {
				String flag = ":";
				// Each range runs from the first occurrence of one marker to the end of another.
				// For example, the "NOTE:" span covers exactly its 5 characters starting at
				// noteStartIndex.
				final int updatesEndIndex = tips.indexOf(flag) + flag.length();
				flag = "Warning:";
				final int warningStartIndex = tips.indexOf(flag);
				flag = "ing.";
				final int warningEndIndex = tips.indexOf(flag) + flag.length();
				flag = "NOTE:";
				final int noteStartIndex = tips.indexOf(flag);
				final int noteEndIndex = noteStartIndex + flag.length();
				flag = "How to";
				final int howtoStartIndex = tips.indexOf(flag);
				flag = "ion:";
				final int howtoEndIndex = tips.indexOf(flag) + flag.length();

				// A missing marker throws here, and so does a span range that is out of order,
				// since setSpan rejects it. In both cases the catch shows the unstyled resource
				// text instead.
				if (updatesEndIndex == -1 || warningStartIndex == -1
						|| warningEndIndex == -1 || noteStartIndex == -1
						|| noteEndIndex == -1 || howtoStartIndex == -1
						|| howtoEndIndex == -1) {
					throw new Exception();
				}

				SpannableString spannableMessage = new SpannableString(
						getString(R.string.tips_disable_sms_notification));
				spannableMessage.setSpan(new ForegroundColorSpan(
						Color.parseColor("#FFFFFF")), 0,
						spannableMessage.length(), 0);

				spannableMessage.setSpan(new ForegroundColorSpan(
						Color.parseColor("#F7FC77")), updatesStartIndex,
						updatesEndIndex, 0);

				spannableMessage.setSpan(new StyleSpan(
						android.graphics.Typeface.BOLD), updatesStartIndex,
						updatesEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				spannableMessage.setSpan(new ForegroundColorSpan(
						Color.parseColor("#FE5603")), warningStartIndex,
						warningEndIndex, 0);

				spannableMessage.setSpan(new ForegroundColorSpan(
						Color.parseColor("#F7FC77")), noteStartIndex,
						noteEndIndex, 0);

				spannableMessage.setSpan(new StyleSpan(
						android.graphics.Typeface.BOLD), noteStartIndex,
						noteEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				spannableMessage.setSpan(new ForegroundColorSpan(
						Color.parseColor("#F7FC77")), howtoStartIndex,
						howtoEndIndex, 0);

				spannableMessage.setSpan(new StyleSpan(
						android.graphics.Typeface.BOLD), howtoStartIndex,
						howtoEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				com.galmera.spc.util.DialogHelper.showTipsDialog(this,
						spannableMessage);

			} else {
				SpannableStringBuilder buf = new SpannableStringBuilder(
						getString(R.string.tips_disable_sms_notification));
				buf.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")),
						0, buf.length(), 0);

				com.galmera.spc.util.DialogHelper.showTipsDialog(this, buf);
			}
		} catch (Exception e) {
			com.galmera.spc.util.DialogHelper.showTipsDialog(this,
					R.string.tips_disable_sms_notification);
		}
	}

	/**
	 * Implements IPostMessage by queuing the runnable on a handler built on the main thread, so
	 * callers can run UI work from other threads.
	 */
	@Override
	public void post(Runnable r) {
		_handler.post(r);
	}

}
