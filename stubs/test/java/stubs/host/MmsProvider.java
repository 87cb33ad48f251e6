/*
 * Stand-in for the phone's MMS provider (content://mms), which Robolectric lacks. It serves what
 * the app and the platform's PduPersister.load do with it: query content://mms,
 * content://mms/<id> and content://mms/<box>/<id> (the pdu row), content://mms/<id>/addr and
 * content://mms/<id>/part, and delete a message with its addresses and parts. Insert on the same
 * URIs lets a test store an arriving MMS as the phone's MMS app does; the thread id comes from
 * Telephony.Threads.getOrCreateThreadId (MmsSmsProvider). The bytes of a part that is not text
 * (content://mms/part/<id>) are not kept here: under Robolectric a test gives them with
 * shadowOf(resolver).registerInputStream. Writes notify the URI and
 * content://mms-sms/conversations. Registered by HostProviders.
 */
package stubs.host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class MmsProvider extends HostProvider {
	/** Box names by the value of the msg_box column. */
	private static final List<String> BOXES = Arrays.asList("", "inbox", "sent", "drafts", "outbox");
	private MmsSmsDatabase _db;

	@Override
	public boolean onCreate() {
		_db = MmsSmsDatabase.get(getContext());
		return true;
	}

	/**
	 * pdu for content://mms[/<box>][/<id>]; addr or part for content://mms/<id>/addr|part and
	 * content://mms/addr|part/<id>.
	 */
	private static String table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		for (String table : new String[] { "addr", "part" }) {
			if (segments.size() == 2 && segments.contains(table)) {
				return table;
			}
		}
		return "pdu";
	}

	private static Where where(Uri uri, String selection, String[] selectionArgs) {
		List<String> segments = uri.getPathSegments();
		Where w = new Where(selection, selectionArgs);
		if (!table(uri).equals("pdu")) {
			return segments.get(0).equals(table(uri)) ? w.and("_id", segments.get(1))
					: w.and(segments.get(1).equals("addr") ? "msg_id" : "mid", segments.get(0));
		}
		for (String segment : segments) {
			int box = BOXES.indexOf(segment);
			w = box > 0 ? w.and("msg_box", String.valueOf(box)) : w.and("_id", segment);
		}
		return w;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Where w = where(uri, selection, selectionArgs);
		return _db.getReadableDatabase().query(table(uri), projection, w.selection, w.args, null,
				null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		List<String> segments = uri.getPathSegments();
		ContentValues row = new ContentValues(values);
		SQLiteDatabase db = _db.getWritableDatabase();
		long id;
		if (table.equals("pdu")) {
			if (!segments.isEmpty() && !row.containsKey("msg_box")) {
				row.put("msg_box", BOXES.indexOf(segments.get(0)));
			}
			if (!row.containsKey("date")) {
				row.put("date", System.currentTimeMillis() / 1000);
			}
			id = db.insert("pdu", null, row);
			if (row.containsKey("thread_id")) {
				MmsSmsDatabase.updateThread(db, row.getAsLong("thread_id"));
			}
		} else {
			row.put(table.equals("addr") ? "msg_id" : "mid", segments.get(0));
			id = db.insert(table, null, row);
		}
		// content://mms/<id>, or content://mms/part/<id> and content://mms/addr/<id> as on a phone.
		Uri result = ContentUris.withAppendedId(
				Uri.parse(table.equals("pdu") ? "content://mms" : "content://mms/" + table), id);
		notifyChange(result, SmsProvider.CONVERSATIONS);
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri);
		Where w = where(uri, selection, selectionArgs);
		SQLiteDatabase db = _db.getWritableDatabase();
		if (table.equals("pdu")) {
			Cursor c = db.query("pdu", new String[] { "_id" }, w.selection, w.args, null, null, null);
			try {
				while (c.moveToNext()) {
					String[] mid = { c.getString(0) };
					db.delete("part", "mid=?", mid);
					db.delete("addr", "msg_id=?", mid);
				}
			} finally {
				c.close();
			}
		}
		int count = table.equals("pdu") ? MmsSmsDatabase.delete(db, "pdu", w)
				: db.delete(table, w.selection, w.args);
		if (count > 0) {
			notifyChange(uri, SmsProvider.CONVERSATIONS);
		}
		return count;
	}
}
