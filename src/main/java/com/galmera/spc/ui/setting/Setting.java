/*
 * Main settings screen built from the setting XML. Clicks are routed by preference key in
 * onPreferenceTreeClick: password toggles and change-password entries start ChangePassword for a
 * result, LED-color keys open a six-colour picker, icon keys start IconSelector, and the hangup
 * key opens a dialog. onActivityResult rewrites the two password summaries once ChangePassword
 * returns without cancelling. _colorIndex carries the picker's pending choice from
 * showLEDColorDialog to setLedColor.
 */
package com.galmera.spc.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.R;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.db.SpcSetting;
import com.galmera.spc.ui.IconSelector;
import com.galmera.spc.util.DialogHelper;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.util.preference.DefaultPreferenceUtil;
import com.galmera.util.preference.SharedPreferenceUtil;

public class Setting extends PreferenceActivity{
	/**
	 * Intent extra name under which IconSelector receives the preference key of the icon being
	 * chosen.
	 */
	public static final String ICON_PREF = "icon_pref";
	/**
	 * Pending LED colour choice: loaded from preferences when the picker opens, moved by each tap,
	 * and written only when OK is pressed.
	 */
	private int _colorIndex = 0;
	
	/**
	 * Result sent by ChangePassword on success; onActivityResult treats any value other than
	 * RESULT_CANCELED the same way.
	 */
	public static final int CHANGE_PASSWORD_SUCCESS = 1;
    /**
     * Request codes that let onActivityResult tell which summary to refresh.
     */
    public static final int REQUESTCODE_CHANGE_PASSWORD = 0;
    public static final int REQUESTCODE_CHANGE_FAKE_PASSWORD = 1;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		addPreferencesFromResource(R.xml.setting);
		AdMgr.initAd(this);
		
		PreferenceManager pfm = getPreferenceManager();
		// Summaries are set at creation so they match the stored enable flags and passwords before
		// the first click.
		CheckBoxPreference checkBoxPreference = (CheckBoxPreference)pfm.findPreference(SettingPreferenceKey.SETTING_ENABLE_PASSWORD);
		setPasswordSummary(checkBoxPreference);
		
		CheckBoxPreference checkBoxPreferenceFakePassword = (CheckBoxPreference)pfm.findPreference(SettingPreferenceKey.SETTING_ENABLE_FAKE_PASSWORD);
		setFakePasswordSummary(checkBoxPreferenceFakePassword);
		
		setTitle(R.string.setting);
		
		// Binds the screen_preference_bl sub-screen to the activity's own list view, which the
		// settings layout must provide as android.R.id.list.
		PreferenceScreen preferenceScreen = (PreferenceScreen)getPreferenceManager().findPreference(SettingPreferenceKey.SETTING_SCREEN_PREFERENCE_BL);
		preferenceScreen.bind((ListView)findViewById(android.R.id.list));
	}   
    
    @Override
    protected void onResume() {
    	HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	HistoryViewStack.setPausedActivityName(getClass().getName());
    	super.onPause();
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
    		Preference preference) {
    	if (SettingPreferenceKey.SETTING_ENABLE_PASSWORD.equals(preference.getKey())) {
    		// By the time this runs the checkbox has already toggled, so isChecked and the summary
    		// reflect the new state.
    		CheckBoxPreference checkBoxPreference = (CheckBoxPreference)preference;
    		setPasswordSummary(checkBoxPreference);
	    	boolean enablePassword = checkBoxPreference.isChecked();
	    	if (enablePassword) {
				// The first time the password is enabled, ChangePassword opens with the stored
				// password filled in. The flag is cleared right after launch, so later enables
				// skip this step even if that screen was cancelled.
				boolean isFirstEnablePassword = SharedPreferenceUtil.getBoolean(this, SharedPreferenceKey.SPC, SharedPreferenceKey.IS_FIRST_ENABLE_PASSWORD, true);
				if (isFirstEnablePassword) {
					Intent intent = new Intent(this, ChangePassword.class);
		        	intent.putExtra("pwdtype", "normal");
		        	intent.putExtra("showpwd", true);
		        	startActivityForResult(intent, REQUESTCODE_CHANGE_PASSWORD);
		        	
		        	SharedPreferenceUtil.setBoolean(this, SharedPreferenceKey.SPC, SharedPreferenceKey.IS_FIRST_ENABLE_PASSWORD, false);
				}
	    	}
    	} else if (SettingPreferenceKey.SETTING_ENABLE_FAKE_PASSWORD.equals(preference.getKey())) {
    		CheckBoxPreference checkBoxPreferenceFakePassword = (CheckBoxPreference)preference;
    		boolean enableFakePassword = checkBoxPreferenceFakePassword.isChecked();
	    	setFakePasswordSummary(checkBoxPreferenceFakePassword);
	    	if (enableFakePassword) {
				// Same first-enable flow as the normal password, using the fake-password mode,
				// request code and its own flag.
				boolean isFirstEnableFakePassword = SharedPreferenceUtil.getBoolean(this, SharedPreferenceKey.SPC, SharedPreferenceKey.IS_FIRST_ENABLE_FAKE_PASSWORD, true);
				if (isFirstEnableFakePassword) {
					Intent intent = new Intent(this, ChangePassword.class);
		        	intent.putExtra("pwdtype", "fake");
		        	intent.putExtra("showpwd", true);
		        	startActivityForResult(intent, REQUESTCODE_CHANGE_FAKE_PASSWORD);
		        	
		        	SharedPreferenceUtil.setBoolean(this, SharedPreferenceKey.SPC, SharedPreferenceKey.IS_FIRST_ENABLE_FAKE_PASSWORD, false);
				}
	    	}
    	} else if (SettingPreferenceKey.SETTING_PASSWORD.equals(preference.getKey())) {
    		// Opened from the change entry without "showpwd", so the user must type the current
    		// password.
    		Intent intent = new Intent(this, ChangePassword.class);
    		intent.putExtra("pwdtype", "normal");
    		startActivityForResult(intent, REQUESTCODE_CHANGE_PASSWORD); 
    	} else if (SettingPreferenceKey.SETTING_FAKE_PASSWORD.equals(preference.getKey())) {
    		Intent intent = new Intent(this, ChangePassword.class);
    		intent.putExtra("pwdtype", "fake");
    		startActivityForResult(intent, REQUESTCODE_CHANGE_FAKE_PASSWORD); 
    	} else if (SettingPreferenceKey.SETTING_BL_NOTI_LED_COLOR.equals(preference.getKey())) {
    		// The argument picks the key: 0 for bl, 1 for pc and 2 for common, matching the
    		// switches in showLEDColorDialog and setLedColor.
    		showLEDColorDialog(0);
    	} else if (SettingPreferenceKey.SETTING_PC_NOTI_LED_COLOR.equals(preference.getKey())) {
    		showLEDColorDialog(1);
    	} else if (SettingPreferenceKey.SETTING_COMMON_NOTI_LED_COLOR.equals(preference.getKey())) {
    		showLEDColorDialog(2);
    	} else if(SettingPreferenceKey.SETTING_BL_NOTI_SELECT_ICON.equals(preference.getKey())) {
    		// Any exception from starting IconSelector is dropped, and the click still falls
    		// through to super below.
    		try {
        		Intent intent = new Intent(this, IconSelector.class);
        		intent.putExtra(ICON_PREF, SettingPreferenceKey.SETTING_BL_NOTI_SELECT_ICON);
        		startActivity(intent);
        	} catch (Exception e) {
        	}
    	} else if(SettingPreferenceKey.SETTING_PC_NOTI_SELECT_ICON.equals(preference.getKey())) {
    		try {
        		Intent intent = new Intent(this, IconSelector.class);
        		intent.putExtra(ICON_PREF, SettingPreferenceKey.SETTING_PC_NOTI_SELECT_ICON);
        		startActivity(intent);
        	} catch (Exception e) {
        	}
    	} else if(SettingPreferenceKey.SETTING_COMMON_NOTI_SELECT_ICON.equals(preference.getKey())) {
    		try {
        		Intent intent = new Intent(this, IconSelector.class);
        		intent.putExtra(ICON_PREF, SettingPreferenceKey.SETTING_COMMON_NOTI_SELECT_ICON);
        		startActivity(intent);
        	} catch (Exception e) {
        	}
    	}
    	else if(SettingPreferenceKey.SETTING_HANGUP_MODE.equals(preference.getKey())) {
    		DialogHelper.showHangupModeDialog(this);
    	}
    	// Every branch reaches this call, so the framework's own handling, such as opening nested
    	// screens, still happens.
    	return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
    
    /**
     * Any notiType other than 0 or 1 uses the common key. The stored value is an index into the
     * six labels below, with 0 as the default. For example, a stored 2 opens the picker with red
     * checked; tapping cyan sets _colorIndex to 5, and OK writes 5.
     */
    private void showLEDColorDialog(int notiType) {
		switch (notiType) {
		case 0:
			_colorIndex = DefaultPreferenceUtil.getInt(this, SettingPreferenceKey.SETTING_BL_NOTI_LED_COLOR, 0);
			break;
		case 1:
			_colorIndex = DefaultPreferenceUtil.getInt(this, SettingPreferenceKey.SETTING_PC_NOTI_LED_COLOR, 0);
			break;
		default:
			_colorIndex = DefaultPreferenceUtil.getInt(this, SettingPreferenceKey.SETTING_COMMON_NOTI_LED_COLOR, 0);
			break;
		}
		String[] colorItem = new String[6];
		colorItem[0] = getString(R.string.blue);
		colorItem[1] = getString(R.string.green);
		colorItem[2] = getString(R.string.red);
		colorItem[3] = getString(R.string.orange);
		colorItem[4] = getString(R.string.magenta);
		colorItem[5] = getString(R.string.cyan);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.select_led_color);
		// A tap only moves _colorIndex and nothing is stored yet; Cancel leaves the preference
		// unchanged, and the next open reloads _colorIndex from preferences.
		dialog.setSingleChoiceItems(colorItem, _colorIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				_colorIndex = which;
			}
		});
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setLedColor(notiType);
			}
		});
		dialog.setNeutralButton(R.string.cancel, null);
		AlertDialog alert = dialog.create();
		alert.show();
	}
    
    private void setLedColor(int notiType) {
    	// Stores the index only if it falls within the six labels, 0 to 5.
    	if (_colorIndex >= 0 && _colorIndex < 6) {
	    	switch (notiType) {
			case 0:
				DefaultPreferenceUtil.setInt(this, SettingPreferenceKey.SETTING_BL_NOTI_LED_COLOR, _colorIndex);
				break;
			case 1:
				DefaultPreferenceUtil.setInt(this, SettingPreferenceKey.SETTING_PC_NOTI_LED_COLOR, _colorIndex);
				break;
			default:
				DefaultPreferenceUtil.setInt(this, SettingPreferenceKey.SETTING_COMMON_NOTI_LED_COLOR, _colorIndex);
				break;
	    	}
    	} 
    }
    
    private void setSummary(Preference preference, String value) {
    	preference.setSummary(value);
    }
    
    /**
     * The summary names the default password only while the password is enabled and still equals
     * SpcSetting.DEFAULT_PASSWORD; otherwise it shows the generic text.
     */
    private void setPasswordSummary(Preference preference) {
    	String defaultSummary = getString(R.string.password_summary);
    	boolean enablePassword = DefaultPreferenceUtil.getBoolean(this, SettingPreferenceKey.SETTING_ENABLE_PASSWORD, false);
    	String password = DefaultPreferenceUtil.getString(this, SettingPreferenceKey.SETTING_PASSWORD, SpcSetting.DEFAULT_PASSWORD);
    	if (enablePassword && SpcSetting.DEFAULT_PASSWORD.equals(password)) {
    		defaultSummary = getString(R.string.password_summary_default, SpcSetting.DEFAULT_PASSWORD);
    	}
		setSummary(preference, defaultSummary);
    }
    
    /**
     * Same rule as setPasswordSummary, applied to the fake-password enable flag and
     * SpcSetting.DEFAULT_FAKE_PASSWORD.
     */
    private void setFakePasswordSummary(Preference preference) {
    	String defaultSummary = getString(R.string.fake_password_summary);
    	boolean enableFakePassword = DefaultPreferenceUtil.getBoolean(this, SettingPreferenceKey.SETTING_ENABLE_FAKE_PASSWORD, false);
    	String fakePassword = DefaultPreferenceUtil.getString(this, SettingPreferenceKey.SETTING_FAKE_PASSWORD, SpcSetting.DEFAULT_FAKE_PASSWORD);
    	if (enableFakePassword && SpcSetting.DEFAULT_FAKE_PASSWORD.equals(fakePassword)) {
    		defaultSummary = getString(R.string.fake_password_summary_default, SpcSetting.DEFAULT_FAKE_PASSWORD);
    	}
		setSummary(preference, defaultSummary);
    }
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LoggerFactory.logger.error(Setting.class, "requestCode=" + requestCode, "resultCode=" + resultCode);
		switch(requestCode){
		case REQUESTCODE_CHANGE_PASSWORD:
			// Any result other than a cancel, including CHANGE_PASSWORD_SUCCESS, redraws the
			// summary from preferences, so a password changed away from the default drops the
			// default hint.
			if(resultCode!=Activity.RESULT_CANCELED){
				CheckBoxPreference checkBoxPreference = (CheckBoxPreference)getPreferenceManager().findPreference(SettingPreferenceKey.SETTING_ENABLE_PASSWORD);
				setPasswordSummary(checkBoxPreference);
			}
			break;
		case REQUESTCODE_CHANGE_FAKE_PASSWORD:
			if(resultCode!=Activity.RESULT_CANCELED){
				CheckBoxPreference checkBoxPreferenceFakePassword = (CheckBoxPreference)getPreferenceManager().findPreference(SettingPreferenceKey.SETTING_ENABLE_FAKE_PASSWORD);
				setFakePasswordSummary(checkBoxPreferenceFakePassword);
			}
		break;
		default:
			// Request codes other than the two password codes go to the framework.
			super.onActivityResult(requestCode, resultCode, data);
		}
    }
}
