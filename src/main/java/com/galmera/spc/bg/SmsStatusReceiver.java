package com.galmera.spc.bg;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.db.SpcDBHelper;

public class SmsStatusReceiver extends BroadcastReceiver {
	/**
	 * One wake lock shared by every delivery report, created on first use. It is not reference
	 * counted, so a single release drops it no matter how many acquires came before.
	 */
	private static PowerManager.WakeLock _startingService;
	private static final Object _startingServiceSync = new Object();

	@Override
	public void onReceive(Context context, Intent intent) {
		SpcDBHelper.init(context);
		intent.setClass(context, SmsStatusReceiverService.class);

		final int resultCode = getResultCode();
		// The broadcast's result code is copied into the intent because the service only receives
		// the intent.
		intent.putExtra("result", resultCode);

		final long id = intent.getLongExtra("log_id", -1);
		LoggerFactory.logger.error(SmsStatusReceiver.class,
				"================================== log id: " + id);
		LoggerFactory.logger.error(SmsStatusReceiver.class,
				"================================== result" + resultCode);

		beginStartingService(context, intent);
	}

	public static void beginStartingService(Context context, Intent intent) {
		synchronized (_startingServiceSync) {
			if (_startingService == null) {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				_startingService = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"StartingAlertService");
				_startingService.setReferenceCounted(false);
			}
			// Held from here until the service stops itself, so the CPU stays awake between this
			// broadcast returning and the service handling the intent.
			_startingService.acquire();
			context.startService(intent);
		}
	}

	public static void finishStartingService(Service service, int startId) {
		synchronized (_startingServiceSync) {
			if (_startingService != null) {
				// stopSelfResult is true only when startId is the most recent start, so the lock
				// stays held while newer starts are still pending.
				if (service.stopSelfResult(startId)) {
					_startingService.release();
				}
			}
		}
	}
}
