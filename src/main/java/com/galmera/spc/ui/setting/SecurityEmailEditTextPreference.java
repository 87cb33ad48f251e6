/*
 * Edit-text preference that screens the positive dialog button before a value is kept. An
 * unregistered copy gets a full-version note, and text that StringUtil does not accept as an email
 * gets an error dialog and a log entry. Both cases return before super.onClick, so the preference
 * never records the positive click and the typed text is not saved; other buttons pass straight
 * through.
 */
package com.galmera.spc.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.R;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.util.DialogHelper;
import com.galmera.util.StringUtil;

public class SecurityEmailEditTextPreference  extends EditTextPreference {

	public SecurityEmailEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		if (id == DialogInterface.BUTTON_POSITIVE) {
			if (!AdMgr.isRegister(getContext())) {
				DialogHelper.showInfoDialog(getContext(), R.string.note, R.string.for_full_version);
				return;
			}
			// Registration is checked first, so an unregistered copy never reaches the email
			// check.
			String securityEmail = getEditText().getText().toString();
			if (!StringUtil.isEmailAddress(securityEmail)) {
				com.galmera.util.DialogHelper.showButtonDialog(getContext(), getContext().getString(R.string.invalid_email), R.string.error, R.string.ok, null,
						-1);
				LoggerFactory.logger.error(getClass(), "invalid_email"); 
				return;
			}
			
		} 

		super.onClick(dialog, id);
	}

}
