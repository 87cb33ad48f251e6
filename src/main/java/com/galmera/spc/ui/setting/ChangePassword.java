/*
 * Lets the user replace either the normal or the fake password, both kept in default preferences,
 * with the mode chosen by the "pwdtype" extra. onCreate reads the extras and sets the title, and
 * initViews wires the fields and buttons. OK copies the three fields into member strings, then
 * checkValue validates them and updatePassword stores the new value. On success the screen
 * finishes with Setting.CHANGE_PASSWORD_SUCCESS and Cancel finishes with RESULT_CANCELED; Setting
 * refreshes its summaries on any result other than cancel.
 */
package com.galmera.spc.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galmera.spc.R;
import com.galmera.spc.db.SpcSetting;
import com.galmera.spc.util.HistoryViewStack;
import com.galmera.util.StringUtil;
import com.galmera.util.ToastUtil;
import com.galmera.util.preference.DefaultPreferenceUtil;

public class ChangePassword extends Activity{
	private String _action;
	private String _currentPassword = "";
	private String _newPassword = "";
	private String _confirmPassword = ""; 
	private boolean _showInitPassword = false;
	private EditText _currentPasswordField;
	private EditText _newPasswordField;
	private EditText _confirmPasswordField;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        
        // The caller must supply "pwdtype", because _action is compared with equals without a null
        // check. Any value other than "normal" selects the fake-password mode here and in every
        // later branch.
        _action = getIntent().getStringExtra("pwdtype");
        _showInitPassword = getIntent().getBooleanExtra("showpwd", false);
        if(_action.equals("normal")){
        	setTitle(R.string.change_password);
        }else{
        	setTitle(R.string.change_fake_password);
        }
        
        initViews();
    }
    
    @Override
    protected void onResume() {
    	// Uses the same class-name key that onPause hands to HistoryViewStack, so the two calls
    	// pair up.
    	HistoryViewStack.isBackFromOtherApp(this, getClass().getName());
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	HistoryViewStack.setPausedActivityName(getClass().getName());
    	super.onPause();
    }
    
    private void initViews(){
    	
    	_currentPasswordField = (EditText)findViewById(R.id.current_password);
    	_newPasswordField = (EditText)findViewById(R.id.new_password);
    	_confirmPasswordField = (EditText)findViewById(R.id.confirm_new_password);
    	
    	// With "showpwd", which Setting sends the first time a password is enabled, the stored
    	// password (or its built-in default) is filled in and the field is locked. The user
    	// therefore never has to type a current password they were not given, and checkValue's
    	// first test passes by construction.
    	if(_showInitPassword){
    		String password;
    		if(_action.equals("normal")){
    			password = DefaultPreferenceUtil.getString(this, SettingPreferenceKey.SETTING_PASSWORD, SpcSetting.DEFAULT_PASSWORD);
    		}else{
    			password = DefaultPreferenceUtil.getString(this, SettingPreferenceKey.SETTING_FAKE_PASSWORD, SpcSetting.DEFAULT_FAKE_PASSWORD);
    		}
    		_currentPasswordField.setText(password);
    		_currentPasswordField.setEnabled(false);
    	}
    	
    	
    	Button okButton = (Button)findViewById(R.id.ok_button);
    	okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read at click time, so checkValue and updatePassword always see
				// what is on screen when OK is pressed.
				_currentPassword = _currentPasswordField.getText().toString();
		    	_newPassword = _newPasswordField.getText().toString();
		    	_confirmPassword = _confirmPasswordField.getText().toString();
				if(checkValue()){
					updatePassword();
					// Setting only tests this code against RESULT_CANCELED, so any other value
					// would refresh its summaries just the same.
					setResult(Setting.CHANGE_PASSWORD_SUCCESS);
					finish();
				}
			}
		});
    	
    	Button cancelButton = (Button)findViewById(R.id.cancel_button);
    	cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
    	
    }
    
    /**
     * Both stored passwords are read fresh on each call because the new-password rule compares
     * against the other mode's value. The checks run in a fixed order, and the first failure shows
     * a toast, may move focus, and makes the method return false.
     */
    private boolean checkValue(){
    	boolean flag = true;
    	String normalPassword = DefaultPreferenceUtil.getString(this, SettingPreferenceKey.SETTING_PASSWORD, SpcSetting.DEFAULT_PASSWORD);
    	String fakePassword = DefaultPreferenceUtil.getString(this, SettingPreferenceKey.SETTING_FAKE_PASSWORD, SpcSetting.DEFAULT_FAKE_PASSWORD);
    	
    	if(_action.equals("normal")){
    		if(!normalPassword.equals(_currentPassword)){
    			ToastUtil.alertLong(this, R.string.current_password_error);
    			_currentPasswordField.requestFocus();
    			flag = false;
    		}
    	}else{
    		if(!fakePassword.equals(_currentPassword)){
    			ToastUtil.alertLong(this, R.string.current_password_error);
    			_currentPasswordField.requestFocus();
    			flag = false;
    		}
    	}
    	
    	// The new-password checks run only after the current password matched, so at most one
    	// error toast is shown per click.
    	if(flag){
    		if(StringUtil.isEmpty(_newPassword)){
    			ToastUtil.alertLong(this, R.string.new_password_empty);
    			_newPasswordField.requestFocus();
    			flag = false;
    		}else if(!_confirmPassword.equals(_newPassword)){
    			ToastUtil.alertLong(this, R.string.passwords_donot_match);
    			_confirmPasswordField.requestFocus();
    			flag = false;
    		}else if(_newPassword.equals(_action.equals("normal") ? fakePassword : normalPassword)){
    			ToastUtil.alertLong(this, R.string.can_not_the_same_password);
    			flag = false;
    		}
    	} 	
    	return flag;
    }
    
    /**
     * Writes only the key belonging to the current mode, and the confirmation toast is picked by
     * the same mode test.
     */
    private void updatePassword(){
    	if(_action.equals("normal")){
    		DefaultPreferenceUtil.setString(this, SettingPreferenceKey.SETTING_PASSWORD, _newPassword);
    	}else{
    		DefaultPreferenceUtil.setString(this, SettingPreferenceKey.SETTING_FAKE_PASSWORD, _newPassword);
    	}
    	if(_action.equals("normal")){
    		ToastUtil.alertShort(this, R.string.change_password_successful);
    	}else{
    		ToastUtil.alertShort(this, R.string.change_fake_password_successful);
    	}
    }

}
