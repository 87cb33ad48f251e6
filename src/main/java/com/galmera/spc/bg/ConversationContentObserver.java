/*
 * Listens for changes under the SMS/MMS conversations URI. Each change schedules
 * MessagingNotification.updateNewMessageIndicator to run 800 ms later on its own one-shot Timer.
 */
package com.galmera.spc.bg;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.notification.MessagingNotification;

import java.util.Timer;
import java.util.TimerTask;

public class ConversationContentObserver extends ContentObserver {
	Timer _timer;
	private SpcService _ctx=null;
	public ConversationContentObserver(ContentResolver aContentResolver,SpcService ctx) {
		super(null);
		Uri ConversationUri = Uri.parse("content://mms-sms/conversations");
		aContentResolver.registerContentObserver(
				ConversationUri,
				true, this);
		LoggerFactory.logger.info(ConversationContentObserver.class,"register Conversation ContentObserver");
		_ctx=ctx;
	}
	
	public void onChange(boolean selfChange) {
		LoggerFactory.logger.info(ConversationContentObserver.class,"Conversation change detected");

		// A fresh Timer is made per change, so a burst of changes schedules one refresh each.
		// _timer keeps only the latest.
		final Timer timer=_timer=new Timer();
        timer.schedule(new TimerTask() {
          public void run() {
        	  MessagingNotification.updateNewMessageIndicator(_ctx);
              // Stops this task's own Timer thread after its single run.
              timer.cancel();
          } 
        }, 800);

	}
}
