/*
 * Stand-in for the phone's call log provider (CallLog.Calls.CONTENT_URI, content://call_log/calls),
 * which Robolectric lacks. It holds the columns the app reads (_id, never reused as on the phone,
 * number, type, new, date, name the cached contact name) and
 * serves query (any selection and order, PHONE_NUMBERS_EQUAL included), insert (date now and new=1
 * unless given, as when the phone logs a call) and delete on content://call_log/calls[/<id>].
 * Writes notify the URI, so the app's CallContentObserver fires. Registered by HostProviders.
 */
package stubs.host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;

public class CallLogProvider extends HostProvider {
	private SQLiteOpenHelper _db;

	@Override
	public boolean onCreate() {
		_db = database("calllog.db", "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
				+ " type INTEGER, new INTEGER DEFAULT 1, date INTEGER, name TEXT)");
		return true;
	}

	/** content://call_log/calls, or one row with content://call_log/calls/<id>. */
	private static Where where(Uri uri, String selection, String[] selectionArgs) {
		Where w = new Where(selection, selectionArgs);
		return uri.getPathSegments().size() > 1 ? w.and("_id", uri.getLastPathSegment()) : w;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Where w = where(uri, selection, selectionArgs);
		return _db.getReadableDatabase().query("calls", projection, w.selection, w.args, null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (!row.containsKey("date")) {
			row.put("date", System.currentTimeMillis());
		}
		Uri result = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI,
				_db.getWritableDatabase().insert("calls", null, row));
		notifyChange(result);
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Where w = where(uri, selection, selectionArgs);
		int count = _db.getWritableDatabase().delete("calls", w.selection, w.args);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}
}
