/*
 * Applies a filter to one MMS message. getMms reads the newest row at a content URI and resolves
 * its sender through the thread's recipient ids into an MmsItem. process then loads the message's
 * PDU, keeps only multimedia PDUs, builds an SpcSMSLog and picks the inbox or sent URI by message
 * box. action copies the PDU into the app's own store and/or deletes it from the system provider
 * as the filter says; failures are logged, not thrown.
 */
package com.galmera.spc.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.mms.MmsException;
import com.galmera.logger.LoggerFactory;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.SpcSMSLog;
import com.galmera.spc.mms.pdu.GenericPdu;
import com.galmera.spc.mms.pdu.MultimediaMessagePdu;
import com.galmera.spc.mms.pdu.PduPersister;
import com.galmera.spc.mms.pdu.SpcPduPersister;
import com.galmera.util.SuperUtil;

public class MmsUtil {
	
	/**
	 * Values compared against the msg_box column that getMms stores in MmsItem.type; process
	 * handles only INBOX and SENT.
	 */
	public static final int MESSAGE_BOX_ALL = 0;
	public static final int MESSAGE_BOX_INBOX = 1;
	public static final int MESSAGE_BOX_SENT = 2;
	public static final int MESSAGE_BOX_DRAFTS = 3;
	public static final int MESSAGE_BOX_OUTBOX = 4;
	
	
	/**
	 * An MmsException from loading the PDU is logged and the message is left untouched; mmsUri
	 * here serves only for loading, while the delete uses a URI rebuilt from mmsID.
	 */
	public final void process(Context context, Uri mmsUri, final Filter filter,
			long mmsID, MmsItem mmsitem) {
		PduPersister persister = PduPersister.getPduPersister(context);

		try {
			GenericPdu pdu = persister.load(mmsUri);

			if (pdu instanceof MultimediaMessagePdu) {
				LoggerFactory.logger.error(MmsUtil.class, "mms pdu");
				process(context, mmsUri, pdu, filter,
						mmsID, mmsitem);
			} else {
				LoggerFactory.logger.error(MmsUtil.class, "Not mms pdu");
			}
		} catch (MmsException e) {
			LoggerFactory.logger.error(MmsUtil.class, e);
		}
	}

	private final void process(Context context, Uri mmsUri,
			GenericPdu mmsPdu, Filter filter, long mmsId, MmsItem mmsitem) {

		// Log record built from the MmsItem with the current time and an empty text; its label is
		// set later, and only for move filters.
		SpcSMSLog mms = new SpcSMSLog(mmsitem.address, System.currentTimeMillis(),
				"", 0L, true, mmsitem.threadID,
				mmsitem.mmsID, true);

		Uri uri;

		switch (mmsitem.type) {

		case MESSAGE_BOX_INBOX:
			mms.setAsRead();
			uri = Uri.parse("content://mms/inbox/" + mmsId);
			break;
		case MESSAGE_BOX_SENT:
			uri = Uri.parse("content://mms/sent/" + mmsId);
			mms.setAsOutgoing();
			break;
		default:
			return;
		}

		action(filter, mms, context, uri, mmsPdu);
	}

	/**
	 * Flag 8 copies the PDU into the app's store under the filter's label. Flag 16 deletes the
	 * message from the system provider. When both are set, the copy runs before the delete. A copy
	 * failure is logged and the message is not deleted, so it is not lost.
	 */
	protected final void action(Filter filter, SpcSMSLog mms, Context ctx,
			Uri mmsUri, GenericPdu mmsPdu) {

		// 8: move to label
		if (filter.isAction(Filter.ACTION_TYPE_SMS_MOVE)) {
			mms.setLabelID(filter.getLableId());
			SpcPduPersister spcPersister = SpcPduPersister
					.getSpcPduPersister(ctx);
			try {
				LoggerFactory.logger.error(MmsUtil.class,"spcPersister.persist " + mmsUri.toString());
				spcPersister.persist(mmsPdu, mms);
			} catch (MmsException e) {
				LoggerFactory.logger.error(MmsUtil.class, e);
				return;
			}
		}

		// 16: delete
		if (filter.isAction(Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG)) {
			LoggerFactory.logger.error(MmsUtil.class,"startDelete " + mmsUri.toString());
			ctx.getContentResolver().delete(mmsUri, null, null);
		}
	}

	/**
	 * Reads only the first row sorted by date descending, i.e. the newest message at mmsUri, with
	 * columns indexed in projection order _id, thread_id, msg_box, read. Returns null when the
	 * query yields no cursor or no rows.
	 */
	public final MmsItem getMms(Context context, Uri mmsUri) {
		MmsItem item = null;
		
		final Cursor cursor = context.getContentResolver().query(mmsUri,
				new String[] { "_id", "thread_id",
						"msg_box", "read" }, null, null, "date desc");

		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					long mmsId = cursor.getLong(0);
					long threadID = cursor.getLong(1);
					String address = getAddressByThreadID(context, threadID);
					address = SuperUtil.processCellphone(address);
					int type = cursor.getInt(2);
					// Only a read value of exactly 1 counts as read; any other value means unread.
					boolean isRead = cursor.getInt(3) == 1;

					LoggerFactory.logger.error(MmsUtil.class, "_Id:" + mmsId);
					LoggerFactory.logger.error(MmsUtil.class, "threadID:"
							+ threadID);
					LoggerFactory.logger.error(MmsUtil.class, "address:"
							+ address);
					LoggerFactory.logger.error(MmsUtil.class, "type:" + type);
					item = new MmsItem(mmsId, threadID, address, type, isRead);
				}
			} finally {
				cursor.close();
			}
		}
		
		return item;
	}

	/**
	 * Returns the first column of the canonical-address row for the thread's first recipient id
	 * (recipient_ids is space separated, e.g. "3 7"). Returns an empty string when no row comes
	 * back.
	 */
	private final String getAddressByThreadID(Context context, long threadID) {
		String recipientsids = getRecipientidsByThreadID(context, threadID);
		// With no recipient ids, "".split(" ") yields one empty string, so the URI ends in a bare
		// slash.
		Uri uri = Uri
				.parse("content://mms-sms/canonical-address/" + recipientsids.split(" ")[0]);
		String address = "";
		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					address = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		return address;
	}

	/**
	 * Queries conversations in simple mode for the row whose _id is threadID and returns its
	 * recipient_ids, or an empty string when nothing matches.
	 */
	private final String getRecipientidsByThreadID(Context context,
			long threadID) {

		String recipientsids = "";

		final Uri uri = Uri.parse("content://mms-sms/");
		Uri threadUri = Uri.withAppendedPath(uri, "conversations");
		threadUri = threadUri.buildUpon()
				.appendQueryParameter("simple", "true").build();
		Cursor cursor = context.getContentResolver().query(threadUri,
				new String[] { "recipient_ids" }, "_id=?",
				new String[] { String.valueOf(threadID) }, null);

		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					recipientsids = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}

		return recipientsids;
	}

	/**
	 * Inner, non-static class, so each instance is tied to an MmsUtil; getMms fills it, and type
	 * holds the raw msg_box value.
	 */
	public class MmsItem {
		public long mmsID;
		public long threadID;
		public String address;
		public int type;
		public boolean isRead;

		public MmsItem(long id, long tid, String ads, int t, boolean isread) {
			mmsID = id;
			threadID = tid;
			address = ads;
			type = t;
			isRead = isread;
		}
	}
}
