/*
 * Stand-in for the phone's mms-sms provider (content://mms-sms), which Robolectric lacks. It
 * serves what the app reads: content://mms-sms/conversations (with or without ?simple=true, the
 * threads table: _id, date, message_count, recipient_ids, snippet, type) and
 * content://mms-sms/canonical-address/<id> (the address in column 0); and, for
 * Telephony.Threads.getOrCreateThreadId, content://mms-sms/threadID?recipient=... The threads
 * follow the stand-in sms and mms providers, which notify content://mms-sms/conversations.
 * Registered by HostProviders.
 */
package stubs.host;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class MmsSmsProvider extends HostProvider {
	private MmsSmsDatabase _db;

	@Override
	public boolean onCreate() {
		_db = MmsSmsDatabase.get(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> segments = uri.getPathSegments();
		SQLiteDatabase db = _db.getWritableDatabase();
		switch (segments.get(0)) {
		case "conversations":
			// Anything after conversations is ignored: conversations/<id> lists all threads here,
			// while the phone's provider gives that thread's messages.
			return db.query("threads", projection, selection, selectionArgs, null, null, sortOrder);
		case "canonical-address":
			Where w = new Where(selection, selectionArgs).and("_id", segments.get(1));
			return db.query("canonical_addresses", new String[] { "address" }, w.selection, w.args,
					null, null, sortOrder);
		case "threadID":
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			c.addRow(new Object[] { MmsSmsDatabase.getOrCreateThreadId(db,
					uri.getQueryParameters("recipient")) });
			return c;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("insert " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("delete " + uri);
	}
}
