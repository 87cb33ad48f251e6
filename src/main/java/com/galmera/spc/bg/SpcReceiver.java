package com.galmera.spc.bg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.data.GlobalSession;

public class SpcReceiver extends BroadcastReceiver {

	private static final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
	private static final String USER_PRESENT_ACTION = "android.intent.action.USER_PRESENT";
	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Boot always initialises the session. A received SMS initialises it only while _isInit is
		// false, so repeated texts don't re-run init.
		if (BOOT_ACTION.equals(action)) {
			GlobalSession.init(context);
			LoggerFactory.logger
					.error(SpcReceiver.class, "start init in SPCReceiver");

		} 
		else if (!GlobalSession._isInit && SMS_RECEIVED_ACTION.equals(action)) {
			
			GlobalSession.init(context);
			LoggerFactory.logger
					.error(SpcReceiver.class, "start init in SPCReceiver due to sms receive");
			
		} 
		else if(USER_PRESENT_ACTION.equals(action)) {
			
			// nothing is done when the user unlocks the device
		}
	}
}
