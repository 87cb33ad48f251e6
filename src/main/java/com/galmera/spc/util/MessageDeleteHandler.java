/*
 * AsyncQueryHandler whose delete callback is empty, so asynchronous deletes run with their results
 * discarded.
 */
package com.galmera.spc.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

public class MessageDeleteHandler extends AsyncQueryHandler {

	public MessageDeleteHandler(ContentResolver contentResolver) {
		super(contentResolver);
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
	}
}
