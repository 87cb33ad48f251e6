/*
 * Stand-in for the phone's SMS provider (content://sms), which Robolectric lacks. It serves what
 * the app does with it: query (any selection and order, PHONE_NUMBERS_EQUAL included), insert and
 * delete on content://sms, content://sms/<box> and content://sms/<id>. As on a phone, an inserted
 * message gets its type from the box, the date now if none is given, and a thread made from its
 * address; each write notifies the URI and content://mms-sms/conversations, so the app's
 * ContentObservers fire. Registered by HostProviders, not by the app's manifest.
 */
package stubs.host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class SmsProvider extends HostProvider {
	static final Uri CONVERSATIONS = Uri.parse("content://mms-sms/conversations");
	/** Box names by the value of the type column. */
	private static final List<String> BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox",
			"failed", "queued");
	private MmsSmsDatabase _db;

	@Override
	public boolean onCreate() {
		_db = MmsSmsDatabase.get(getContext());
		return true;
	}

	private static Where where(Uri uri, String selection, String[] selectionArgs) {
		Where w = new Where(selection, selectionArgs);
		for (String segment : uri.getPathSegments()) {
			int box = BOXES.indexOf(segment);
			w = box > 0 ? w.and("type", String.valueOf(box)) : w.and("_id", segment);
		}
		return w;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Where w = where(uri, selection, selectionArgs);
		return _db.getReadableDatabase().query("sms", projection, w.selection, w.args, null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		List<String> segments = uri.getPathSegments();
		if (!segments.isEmpty() && !row.containsKey("type")) {
			row.put("type", BOXES.indexOf(segments.get(0)));
		}
		if (!row.containsKey("date")) {
			row.put("date", System.currentTimeMillis());
		}
		SQLiteDatabase db = _db.getWritableDatabase();
		if (!row.containsKey("thread_id")) {
			row.put("thread_id", MmsSmsDatabase.getOrCreateThreadId(db,
					Arrays.asList(row.getAsString("address"))));
		}
		long id = db.insert("sms", null, row);
		MmsSmsDatabase.updateThread(db, row.getAsLong("thread_id"));
		Uri result = ContentUris.withAppendedId(Uri.parse("content://sms"), id);
		notifyChange(result, CONVERSATIONS);
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = MmsSmsDatabase.delete(_db.getWritableDatabase(), "sms",
				where(uri, selection, selectionArgs));
		if (count > 0) {
			notifyChange(uri, CONVERSATIONS);
		}
		return count;
	}
}
