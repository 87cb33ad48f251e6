package com.galmera.spc.bg;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.telephony.SmsManager;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.data.GlobalSession;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcLog;

public class SmsStatusReceiverService extends Service {
	private Looper _serviceLooper;
	private ServiceHandler _serviceHandler;
	private static String SMS_SEND_ACTIOIN = "com.galmera.spc.SEND_MESSAGE_ACTION";
	private int _resultCode;

	@Override
	public void onCreate() {
		// Messages are handled one at a time, in arrival order, on a background-priority thread
		// rather than the main thread.
		HandlerThread thread = new HandlerThread("SmsStatusReceiverService",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		_serviceLooper = thread.getLooper();
		_serviceHandler = new ServiceHandler(_serviceLooper);

		LoggerFactory.logger.error(SmsStatusReceiverService.class, "onCreate");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A sticky restart after the process was killed brings no intent, so there is nothing to
		// handle.
		if (intent == null) {
			stopSelf(startId);
			return;
		}
		Message msg = _serviceHandler.obtainMessage();
		// startId travels with the message so finishStartingService can stop the service and
		// release the wake lock for the matching start.
		msg.arg1 = startId;
		msg.obj = intent;
		_serviceHandler.sendMessage(msg);
	}

	@Override
	public void onDestroy() {
		// Ends the HandlerThread; onCreate starts a new one when the service is created again.
		_serviceLooper.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			LoggerFactory.logger.error(SmsStatusReceiverService.class,
					"Handling incoming message: " + msg);
			int serviceId = msg.arg1;
			Intent intent = (Intent) msg.obj;
			// Read here, one message at a time, so each report keeps its own result code.
			_resultCode = intent.getIntExtra("result", 0);
			String action = intent.getAction();

			if (SMS_SEND_ACTIOIN.equals(action)) {
				handleSmsSent(intent);
			}

			// Reached for every message, including actions other than the send action, so each
			// start gets a finish.
			SmsStatusReceiver.finishStartingService(
					SmsStatusReceiverService.this, serviceId);
		}
	}

	private void handleSmsSent(Intent intent) {
		long id = intent.getLongExtra("log_id", -1);
		SpcLog sms = SpcDBHelper.fetchSpcLogById(id);
		LoggerFactory.logger.error(SmsStatusReceiver.class,
				"================================== log id: " + id);
		try {
			// RESULT_OK sets the log type to 5 and the three listed failures set it to 6. Any
			// other code leaves the type unchanged, but the log is still written.
			switch (_resultCode) {
				case Activity.RESULT_OK: {
					sms.setType(SpcLog.LOG_TYPE_SMS_SEND_SUCCESS);
					LoggerFactory.logger.error(SmsStatusReceiver.class,
							"sms receivered success id: " + id);
					break;
				}
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE: {
					sms.setType(SpcLog.LOG_TYPE_SMS_SEND_NOT_SUCCESS);
					LoggerFactory.logger.error(SmsStatusReceiver.class,
							"sms sent failed [GENERIC_FAILURE] id: " + id);
					break;
				}
				case SmsManager.RESULT_ERROR_RADIO_OFF: {
					sms.setType(SpcLog.LOG_TYPE_SMS_SEND_NOT_SUCCESS);
					LoggerFactory.logger.error(SmsStatusReceiver.class,
							"sms sent failed [RADIO_OFF] id: " + id);
					break;
				}
				case SmsManager.RESULT_ERROR_NULL_PDU: {
					sms.setType(SpcLog.LOG_TYPE_SMS_SEND_NOT_SUCCESS);
					LoggerFactory.logger.error(SmsStatusReceiver.class,
							"sms sent failed [NULL_PDU] id: " + id);
					break;
				}
			}
			SpcDBHelper.updateSpcLog(sms);
			GlobalSession.notifySmsDataChange();
		} catch (Exception e) {
			LoggerFactory.logger.error(SmsStatusReceiver.class, e);
		}
	}
}
