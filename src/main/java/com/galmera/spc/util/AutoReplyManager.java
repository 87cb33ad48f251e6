/*
 * Sends an auto-reply text to a given address, reading the message from the auto_reply_msg
 * preference and falling back to the default_auto_rely_msg string resource when it is unset.
 */
package com.galmera.spc.util;

import android.content.Context;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.R;
import com.galmera.util.preference.DefaultPreferenceUtil;

public class AutoReplyManager {
	private Context _context = null;

	public AutoReplyManager(Context context) {
		_context = context;
	}

	public void reply(String address) {
		String message = DefaultPreferenceUtil.getString(_context,
				"auto_reply_msg",
				_context.getString(R.string.default_auto_rely_msg));
		
		LoggerFactory.logger.error(getClass(), "message:" + message);
		
		SpcUtil.sendTextMessage(address, message);
	}
}
