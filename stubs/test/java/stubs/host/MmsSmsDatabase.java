/*
 * Stand-in for the phone's telephony database (mmssms.db), shared, as on a phone, by the stand-in
 * sms, mms and mms-sms providers (SmsProvider, MmsProvider, MmsSmsProvider). It holds only the
 * tables and columns the app and the platform's PduPersister.load read: sms; pdu, addr and part;
 * threads and canonical_addresses. Threads are kept as the phone keeps them: a message's thread
 * is found or made from its address, and its count, date and snippet follow each write.
 * One instance per application, so each Robolectric test starts with an empty database.
 */
package stubs.host;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MmsSmsDatabase extends SQLiteOpenHelper {
	private static MmsSmsDatabase sInstance;
	private static Context sContext;

	static synchronized MmsSmsDatabase get(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sContext != app) {
			sInstance = new MmsSmsDatabase(app);
			sContext = app;
		}
		return sInstance;
	}

	private MmsSmsDatabase(Context context) {
		super(context, "mmssms.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
				+ " date INTEGER, body TEXT, type INTEGER, read INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER,"
				+ " msg_box INTEGER, read INTEGER DEFAULT 0, retr_txt TEXT, sub TEXT, ct_l TEXT,"
				+ " ct_t TEXT, m_cls TEXT, m_id TEXT, resp_txt TEXT, tr_id TEXT, ct_cls INTEGER,"
				+ " d_rpt INTEGER, m_type INTEGER, v INTEGER, pri INTEGER, rr INTEGER,"
				+ " read_status INTEGER, rpt_a INTEGER, retr_st INTEGER, st INTEGER, d_tm INTEGER,"
				+ " exp INTEGER, m_size INTEGER, sub_cs INTEGER, retr_txt_cs INTEGER)");
		db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT,"
				+ " type INTEGER, charset INTEGER)");
		db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, chset INTEGER,"
				+ " cd TEXT, cid TEXT, cl TEXT, ct TEXT, fn TEXT, name TEXT, text TEXT)");
		// Column order as on a phone: SmsFilterList's adapter reads columns 2, 3 and 4.
		db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, date INTEGER DEFAULT 0,"
				+ " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT,"
				+ " type INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The thread of the conversation with these addresses, made on first use. */
	static long getOrCreateThreadId(SQLiteDatabase db, List<String> addresses) {
		List<Long> rids = new ArrayList<Long>();
		for (String address : addresses) {
			// Addresses match only as equal strings, so one number written with and without a
			// country code gets two canonical addresses and two threads; the phone compares
			// numbers with PHONE_NUMBERS_EQUAL.
			long rid = idOf(db, "canonical_addresses", "address", address);
			if (rid < 0) {
				ContentValues values = new ContentValues();
				values.put("address", address);
				rid = db.insert("canonical_addresses", null, values);
			}
			rids.add(rid);
		}
		Collections.sort(rids);
		String recipientIds = TextUtils.join(" ", rids);
		long tid = idOf(db, "threads", "recipient_ids", recipientIds);
		if (tid < 0) {
			ContentValues values = new ContentValues();
			values.put("recipient_ids", recipientIds);
			values.put("date", System.currentTimeMillis());
			tid = db.insert("threads", null, values);
		}
		return tid;
	}

	private static long idOf(SQLiteDatabase db, String table, String column, String value) {
		Cursor c = db.query(table, new String[] { "_id" }, column + "=?", new String[] { value },
				null, null, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	/** Brings a thread's count, date and snippet up to date, dropping it once it is empty. */
	static void updateThread(SQLiteDatabase db, long threadId) {
		String[] args = { String.valueOf(threadId) };
		long count = DatabaseUtils.queryNumEntries(db, "sms", "thread_id=?", args)
				+ DatabaseUtils.queryNumEntries(db, "pdu", "thread_id=?", args);
		if (count == 0) {
			db.delete("threads", "_id=?", args);
			return;
		}
		ContentValues values = new ContentValues();
		values.put("message_count", count);
		// Date and snippet come from sms rows only, so a thread holding just MMS keeps the date it
		// was made and no snippet, while the phone also takes them from pdu rows.
		Cursor c = db.query("sms", new String[] { "date", "body" }, "thread_id=?", args, null,
				null, "date DESC", "1");
		try {
			if (c.moveToFirst()) {
				values.put("date", c.getLong(0));
				values.put("snippet", c.getString(1));
			}
		} finally {
			c.close();
		}
		db.update("threads", values, "_id=?", args);
	}

	/** Deletes the sms or pdu rows a selection picks and updates their threads. */
	static int delete(SQLiteDatabase db, String table, Where w) {
		List<Long> threads = new ArrayList<Long>();
		Cursor c = db.query(true, table, new String[] { "thread_id" }, w.selection, w.args, null,
				null, null, null);
		try {
			while (c.moveToNext()) {
				threads.add(c.getLong(0));
			}
		} finally {
			c.close();
		}
		int count = db.delete(table, w.selection, w.args);
		for (long thread : threads) {
			updateThread(db, thread);
		}
		return count;
	}
}
