package com.galmera.spc.bg;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.R;
import com.galmera.spc.data.GlobalSession;
import com.galmera.spc.db.Label;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.util.ToastUtil;

import java.util.Locale;

public class SpcService extends Service {

	private SmsContentObserver smscontentObserver = null;
	private CallContentObserver callcontentObserver = null;
	private ConversationContentObserver conversationContentObserver = null;
	private CallStateListener callStateListener = null;
	private Locale _locale = null;

	// Create a message handling object as an inner class.
	Handler _handler = new Handler() {
		// Show a toast that the message has been moved
		@Override
		public void handleMessage(Message message) {
			ToastUtil.alertLong(SpcService.this, R.string.message_has_been_moved);
		}
	};

	// Posts the "message has been moved" toast through the handler
	public void sendMessage() {
		_handler.sendEmptyMessage(0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Locale locale = Locale.getDefault();
		// _locale starts null, so the first configuration change always refreshes. After that,
		// labels are rewritten only when the default locale differs from the last one seen.
		if (!locale.equals(_locale)) {
			_locale = locale;
			if (locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE))
				LoggerFactory.logger.info(SpcService.class, "Locale: CN");
			else
				LoggerFactory.logger.info(SpcService.class, "Locale: EN"
						+ getString(R.string.spam));

			// Labels 1 and 2 take the localised conversation and spam strings. A missing label is
			// skipped.
			Label l = SpcDBHelper.fetchLableById(1);
			if (l != null) {
				l.setLabel(getString(R.string.conversation));
				SpcDBHelper.updateLabel(l);
			}

			l = SpcDBHelper.fetchLableById(2);
			if (l != null) {
				l.setLabel(getString(R.string.spam));
				SpcDBHelper.updateLabel(l);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The session is initialised before any content observer is created.
		GlobalSession.init(getApplicationContext());
		LoggerFactory.logger.info(SpcService.class, "SpcService start...");
		smscontentObserver = new SmsContentObserver(getContentResolver(), this);
		conversationContentObserver = new ConversationContentObserver(
				getContentResolver(), this);
		callcontentObserver = new CallContentObserver(getContentResolver(), this);
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyMgr.listen(callStateListener = new CallStateListener(getApplicationContext()),
				PhoneStateListener.LISTEN_CALL_STATE);
		LoggerFactory.logger.info(SpcService.class, "SpcService started");
	}

	// Undoes onCreate's registrations; onCreate makes them again when the service is created anew.
	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(smscontentObserver);
		getContentResolver().unregisterContentObserver(conversationContentObserver);
		getContentResolver().unregisterContentObserver(callcontentObserver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

}
