/*
 * Moves SMS between the system SMS content provider and the app's own log. restoringSms copies a
 * number's logged messages back into the provider as read and then deletes them from the log.
 * importSmsByAddress does the reverse: it copies matching provider messages into the log, then
 * deletes them from the provider through an asynchronous delete handler. The remaining helpers
 * write one provider row or count unread provider messages.
 */
package com.galmera.spc.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.galmera.logger.LoggerFactory;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcSMSLog;
import com.galmera.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SmsUtil {
	/**
	 * insert sms and body to the system sms content provider
	 */
	public static void insertSms(ContentResolver cr, String address, long date, int read, String body, int type) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("date", date);
		values.put("read", read);
		values.put("body", body);
		values.put("type", type);
		cr.insert(Uri.parse("content://sms/"), values);
	}

	public static void restoringSms(ContentResolver cr, String phoneNumber) {
		Cursor c = SpcDBHelper.fetchSpcSmsLogCursorByPhonenumber(phoneNumber);
		try {
			// The log delete runs only after every insert succeeds, and it runs even when the
			// count is zero. If an insert throws, the delete is skipped and the log stays intact.
			int count = c.getCount();
			if (count > 0) {
				while (c.moveToNext()) {
					SpcSMSLog item = new SpcSMSLog(SpcDBHelper.buildSpcLogItem(c));
					// read = 1; type 2 = sent, 1 = inbox
					insertSms(cr, phoneNumber, item.getDateTime(), 1, item.getContent(), item.isOutgoing() ? Telephony.Sms.MESSAGE_TYPE_SENT
							: Telephony.Sms.MESSAGE_TYPE_INBOX);

				}
			}
			SpcDBHelper.deleteSpcLogByNumber(phoneNumber);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * import sms from message content provider to spc log, and delete data from content provider
	 */
	public static void importSmsByAddress(ContentResolver cr, Filter filter, String phoneNumber, MessageDeleteHandler handler) {
		String phonekey = null;
		String selection = null;
		String[] selectionArgs = null;
		phonekey = FilterManager.generateNumberKey(phoneNumber);
		// A long enough key is matched as a suffix, so any stored address ending in it matches
		// whatever precedes it. Shorter keys fall back to the provider's PHONE_NUMBERS_EQUAL
		// comparison on the full number.
		if (!StringUtil.isEmpty(phonekey) && phonekey.length() >= FilterManager.NUMBER_LENGTH) {
			selection = "address LIKE ?";
			selectionArgs = new String[] { "%" + phonekey };
		} else {
			selection = "PHONE_NUMBERS_EQUAL(address,?)";
			selectionArgs = new String[] { phoneNumber };
		}

		// Ascending date order makes log entries go in oldest first.
		Cursor cursor = cr.query(Uri.parse("content://sms"), new String[] { "_id", "thread_id", "date", "body", "type", "address" },// data structure
				selection, selectionArgs, "date asc");
		LoggerFactory.logger.error(SmsUtil.class, "count:" + (cursor == null ? 0 : cursor.getCount()) + ",selection:" + selection);
		importSmsFromCursor(cr, filter, cursor, phoneNumber, handler);
	}

	public static void importSmsByAddress(ContentResolver cr, Filter filter, List<String> numberList, MessageDeleteHandler handler) {
		for (String phoneNumber : numberList) {
			importSmsByAddress(cr, filter, phoneNumber, handler);
		}
	}

	/**
	 * Each row becomes a log entry under the filter's label before any provider row is deleted.
	 * Deletion starts only after the cursor is closed, so a failure while adding to the log leaves
	 * every provider message in place.
	 */
	private static void importSmsFromCursor(ContentResolver cr, Filter filter, Cursor cursor, String phoneNumber, MessageDeleteHandler handler) {
		List<Long> smsIdList = new ArrayList<Long>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					long smsId = cursor.getLong(0);
					long threadID = cursor.getLong(1);
					long date = cursor.getLong(2);
					String content = cursor.getString(3);
					// type 1 = inbox
					boolean isInbox = (cursor.getLong(4) == Telephony.Sms.MESSAGE_TYPE_INBOX);
					SpcSMSLog item = new SpcSMSLog(phoneNumber, date, content, filter.getLableId(), isInbox, threadID, smsId);
					item.setResourceType(Filter.RESOURCE_TYPE_CELLPHONE_NUMBER);
					// This overwrites the number given to the constructor, so the stored number is
					// the filter's resource id.
					item.setPhoneNumber(filter.getResourceId());
					if (isInbox)
						item.setAsRead();
					LoggerFactory.logger.error(SmsUtil.class, "imported sms:" + smsId);
					SpcDBHelper.addSpcLog(item);
					smsIdList.add(smsId);
				}
			} finally {
				cursor.close();
			}
		}

		for (long id : smsIdList) {
			deleteOneSms(cr, id, handler);
		}
	}

	/**
	 * The delete is queued on the handler with token 0 and no cookie, so this returns before the
	 * row is actually removed.
	 */
	public static void deleteOneSms(ContentResolver cr, long id, MessageDeleteHandler handler) {
		Uri deleteUri = Uri.withAppendedPath(Uri.parse("content://sms"), String.valueOf(id));
		handler.startDelete(0, null, deleteUri, null, null);
	}

	public static int getUnreadNumber(ContentResolver resolver) {
		int numUnread = 0;
		// Counts every provider row with read equal to 0; a null cursor yields 0.
		Cursor cursor = resolver.query(Uri.parse("content://sms"), null, "read=?", new String[] { "0" }, null);
		if (cursor == null) {
			return 0;
		}
		try {
			numUnread = cursor.getCount();
		} finally {
			cursor.close();
		}
		return numUnread;
	}

}
