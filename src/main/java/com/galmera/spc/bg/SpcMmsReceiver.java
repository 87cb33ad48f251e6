package com.galmera.spc.bg;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.mms.MmsException;
import com.galmera.logger.LoggerFactory;
import com.galmera.spc.ad.AdMgr;
import com.galmera.spc.data.GlobalSession;
import com.galmera.spc.db.Filter;
import com.galmera.spc.db.FilterManager;
import com.galmera.spc.db.SpcDBHelper;
import com.galmera.spc.db.SpcSMSLog;
import com.galmera.spc.mms.pdu.GenericPdu;
import com.galmera.spc.mms.pdu.MultimediaMessagePdu;
import com.galmera.spc.mms.pdu.PduPersister;
import com.galmera.spc.mms.pdu.SpcPduPersister;
import com.galmera.spc.notification.MessagingNotification;
import com.galmera.util.AndroidUtil;
import com.galmera.util.SuperUtil;
import com.galmera.util.preference.DefaultPreferenceUtil;

/**
 * Handles completed MMS transactions. It loads the message, applies filters for each thread
 * address, and may then delete the message from the provider.
 */
public class SpcMmsReceiver extends BroadcastReceiver {

	/**
	 * Values of the provider's msg_box column.
	 */
	public static final int MESSAGE_BOX_ALL = 0;
	public static final int MESSAGE_BOX_INBOX = 1;
	public static final int MESSAGE_BOX_SENT = 2;
	public static final int MESSAGE_BOX_DRAFTS = 3;
	public static final int MESSAGE_BOX_OUTBOX = 4;

	/**
	 * Reset at the start of each process call. action sets it when a matched filter has action 16,
	 * and it is checked once all addresses are done.
	 */
	protected static boolean isDeleteinSession = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		LoggerFactory.logger.error(SpcMmsReceiver.class,
				"==========================Received MMS Intent==============");
		boolean enableSpc = DefaultPreferenceUtil
				.getBoolean(context, "spc", true);
		// The "spc" preference defaults to true. When it is off, no MMS is examined.
		if (!enableSpc)
			return;

		final PduPersister p = PduPersister.getPduPersister(context);
		String action = intent.getAction();
		int result = intent.getIntExtra("state", -1);
		Uri mmsUri = (Uri) intent.getParcelableExtra("uri");

		// Handle the MMS once its download transaction has completed.
		if ("android.intent.action.TRANSACTION_COMPLETED_ACTION".equals(action)) {
			LoggerFactory.logger.error(SpcMmsReceiver.class,
					"Received TRANSACTION_COMPLETED_ACTION");
			LoggerFactory.logger.error(SpcMmsReceiver.class, "result:" + result);

			// State 1 runs the filters, 2 is ignored, and any other value is only logged.
			switch (result) {

			case 1:

				try {

					GenericPdu pdu = p.load(mmsUri);
					// Only multimedia message PDUs are filtered. Other PDU types are logged and
					// skipped.
					if (pdu instanceof MultimediaMessagePdu) {

						LoggerFactory.logger.error(SpcMmsReceiver.class,
								"mms pdu");

						process(context, mmsUri, pdu);
					} else {
						LoggerFactory.logger.error(SpcMmsReceiver.class,
								"Not mms pdu");
					}

				} catch (MmsException e) {

					LoggerFactory.logger.error(SpcMmsReceiver.class, e);
				}

				break;

			case 2:
				break;

			default:
				LoggerFactory.logger.error(SpcMmsReceiver.class,
						"Result state error..");
				return;
			}
		}

	}

	private void process(Context context, Uri mmsUri, GenericPdu mmsPdu) {
		LoggerFactory.logger.info(SpcMmsReceiver.class,
				"mms change detected this:" + this);
		isDeleteinSession = false;
		MmsItem mmsitem = getMms(context, mmsUri);

		for (String adr : mmsitem.address) {

			SpcSMSLog mms = new SpcSMSLog(adr, System.currentTimeMillis(), "",
					0, true, mmsitem.threadID, mmsitem.mmsID, true);

			// Only inbox and sent messages are filtered. Any other box returns at once, skipping
			// the remaining addresses and the delete below.
			switch (mmsitem.type) {

			case MESSAGE_BOX_INBOX:
				mms.setAsUnRead();
				break;

			case MESSAGE_BOX_SENT:
				mms.setAsOutgoing();
				break;

			default:
				return;
			}

			FilterManager filterManager = FilterManager.INSTANSE;

			Filter unkownSourceFilter = filterManager.getUnkownSource();

			String phoneNumber = adr;
			Filter numberBasedFilter = filterManager
					.getFilterByPhoneNumber(phoneNumber);
			// Filters are tried in this order: by exact number, then unknown source for
			// non-contacts, then the number-prefix rule. Only the first match applies.
			if (numberBasedFilter != null) {
				mms.setResourceType(Filter.RESOURCE_TYPE_CELLPHONE_NUMBER);
				mms.setPhoneNumber(numberBasedFilter.getResourceId());
				action(numberBasedFilter, mms, context, mmsUri, mmsPdu);

				// Outgoing messages, and messages handled by action 8 or 16, skip the new-message
				// indicator.
				if (!mms.isIncoming()
						|| numberBasedFilter.isAction(Filter.ACTION_TYPE_SMS_MOVE)
						|| numberBasedFilter.isAction(Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG))
					continue;

			} else if (unkownSourceFilter != null
					&& AndroidUtil.isNotLocalContact(
							context.getContentResolver(), phoneNumber)) {
				mms.setResourceType(Filter.RESOURCE_TYPE_UNKOWN_SOURCE);
				action(unkownSourceFilter, mms, context, mmsUri, mmsPdu);

				if (!mms.isIncoming()
						|| unkownSourceFilter.isAction(Filter.ACTION_TYPE_SMS_MOVE)
						|| unkownSourceFilter.isAction(Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG))
					continue;
			} else if (filterManager.getNumberContains() != null
					&& filterManager.getNumberContains().isRexStartWith(
							phoneNumber)) {

				mms.setResourceType(Filter.RESOURCE_TYPE_NUMBER_CONTAINS);
				action(filterManager.getNumberContains(), mms, context, mmsUri,
						mmsPdu);

				if (!mms.isIncoming()
						|| filterManager.getNumberContains().isAction(Filter.ACTION_TYPE_SMS_MOVE)
						|| filterManager.getNumberContains().isAction(Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG))
					continue;
			}

			// new message indicator for incoming MMS
			if (mms.isIncoming() && !mmsitem.isRead) {
				MessagingNotification.updateNewMessageIndicator(context, true);
			}

		}
		// The delete runs once, after every address has been filtered. It is asynchronous through
		// AsyncQueryHandler.
		if (isDeleteinSession) {

			LoggerFactory.logger.error(SpcMmsReceiver.class, "startDelete "
					+ mmsUri.toString());
			final BackgroundQueryHandler queryHandle = new BackgroundQueryHandler(
					context.getContentResolver());
			queryHandle.startDelete(0, null, mmsUri, null, null);
		}

	}

	protected void action(Filter filter, SpcSMSLog log, Context ctx,
			Uri mmsUri, GenericPdu mmsPdu) {

		// Without registration, mms_cnt counts incoming MMS. Counts 0 to 4 are raised to 1 to 5
		// and filtering goes on. At 5, only the full-version notice is posted and the filter is
		// not applied.
		if (!AdMgr.isRegister(ctx) && log.isIncoming()) {
			int mmsCnt = DefaultPreferenceUtil.getInt(ctx, "mms_cnt", 0);
			if (mmsCnt >= 5) {
				GlobalSession.addFullVersionNoti("");
				return;
			} else {
				mmsCnt++;
				DefaultPreferenceUtil.setInt(ctx, "mms_cnt", mmsCnt);
			}
		}

		// Action 8 copies the message into the app's store under the filter's label. A persist
		// failure is logged and the message is left where it is: the steps below don't run.
		if (filter.isAction(Filter.ACTION_TYPE_SMS_MOVE)) {

			log.setLabelID(filter.getLableId());

			final SpcPduPersister spcPersister = SpcPduPersister
					.getSpcPduPersister(ctx);
			try {

				LoggerFactory.logger.error(SpcMmsReceiver.class,
						"spcPersister.persist " + mmsUri.toString());
				spcPersister.persist(mmsPdu, log);
			} catch (MmsException e) {
				LoggerFactory.logger.error(SpcMmsReceiver.class, e);
				return;
			}

			// Only number-based filters mark the contact, and only for unread copies.
			if (log.getResourceType() == Filter.RESOURCE_TYPE_CELLPHONE_NUMBER
					&& log.isUnRead()) {
				SpcDBHelper.contactHasNewSms(log.getPhoneNumber());
			}

		}

		if (!isDeleteinSession
				&& filter.isAction(Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG)) {
			isDeleteinSession = true;
		}

		if (log.isIncoming()) {
			// Label 2 is the one SpcService renames to the spam string.
			if (filter.getLableId() == 2L) {
				GlobalSession.addBlackListNoti(ctx);
			}

			boolean isAutoReply = DefaultPreferenceUtil.getBoolean(ctx,
					"auto_reply", false);

			if (isAutoReply
					&& filter.getLableId() == 2L) {
				LoggerFactory.logger.error(this.getClass(),
						"number:" + log.getPhoneNumber());
				GlobalSession.autoReply(log.getPhoneNumber());
			}

			// Non-spam labels raise the private conversation notice and refresh message data.
			if (filter.getLableId() != 2L) {
				GlobalSession.addPrivateConversationNoti(ctx,
						filter.getResourceId());
			}

			if (filter.getLableId() != 2L)
				GlobalSession.notifySmsDataChange();
		}

	}

	class MmsItem {
		public long mmsID;
		public long threadID;
		public String[] address;
		public int type;
		public boolean isRead;

		public MmsItem(long id, long tid, String[] ads, int t, boolean isread) {
			mmsID = id;
			threadID = tid;
			address = ads;
			type = t;
			isRead = isread;
		}

	}

	private MmsItem getMms(Context context, Uri mmsUri) {

		MmsItem item = null;

		final ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { "_id", "thread_id", "msg_box",
				"read" };
		// Newest first; only the first row is read.
		final Cursor cursor = cr.query(mmsUri, projection, null, null,
				"date desc");

		if (cursor == null)
			return null;

		try {
			// Returns null when the query yields no row.
			if (cursor.moveToNext()) {
				long mmsId = cursor.getLong(0);
				long threadID = cursor.getLong(1);

				String[] address = getAddressByThreadID(context, threadID);
				// Each number is normalised in place in the same array.
				int step = 0;
				for (String adr : address)
					address[step++] = SuperUtil.processCellphone(adr);

				int type = cursor.getInt(2);
				boolean isRead = (cursor.getInt(3) == 1);
				LoggerFactory.logger.error(this.getClass(), "_Id:" + mmsId);
				LoggerFactory.logger.error(this.getClass(), "threadID:"
						+ threadID);
				LoggerFactory.logger.error(this.getClass(), "address:"
						+ address.length);

				LoggerFactory.logger.error(this.getClass(), "type:" + type);

				item = new MmsItem(mmsId, threadID, address, type, isRead);
			}

		} finally {
			cursor.close();
		}

		return item;
	}

	private String getAddressByRecipientId(Context context, String rid) {

		// Looks up the canonical-address row for one recipient id. Returns an empty string when
		// there is no row or the cursor is null.
		final String CANONICAL_ADDRESS_URI = "content://mms-sms/canonical-address";

		final Uri uri = Uri.parse(CANONICAL_ADDRESS_URI + "/" + rid);
		String address = "";

		final Cursor c = context.getContentResolver().query(uri, null, null,
				null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					address = c.getString(0);
				}
			} finally {
				c.close();
			}

		}

		return address;
	}

	private String[] getAddressByThreadID(Context context, long threadID) {
		// recipient_ids is space separated, e.g. "3 7" gives two lookups. An empty string still
		// splits into one element, an empty id.
		String[] recipientIds = getRecipientidsByThreadID(context, threadID)
				.split(" ");

		String[] ads = new String[recipientIds.length];
		int step = 0;
		for (String rid : recipientIds) {
			ads[step++] = getAddressByRecipientId(context, rid);
		}

		return ads;
	}

	private String getRecipientidsByThreadID(Context context, long threadID) {
		String recipientsids = "";
		Uri THREAD_ID_CONTENT_URI = Uri.withAppendedPath(
				Uri.parse("content://mms-sms/"), "conversations");

		Uri.Builder builder = THREAD_ID_CONTENT_URI.buildUpon();
		builder.appendQueryParameter("simple", "true");

		Cursor cursor = context.getContentResolver().query(builder.build(),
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
	 * Completion is only logged; the deleted row count is not used.
	 */
	private final class BackgroundQueryHandler extends AsyncQueryHandler {
		public BackgroundQueryHandler(ContentResolver contentResolver) {
			super(contentResolver);
		}

		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {
			LoggerFactory.logger.error(SpcMmsReceiver.class, "Delete success");
		}
	}
}
