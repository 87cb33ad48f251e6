/*
 * Stand-in for the phone's contacts provider (ContactsContract, content://com.android.contacts),
 * which Robolectric lacks. It serves what com.galmera.util.ContactHelper does with it: insert on
 * raw_contacts and data (a name row and phone rows); query contacts (_id, display_name,
 * has_phone_number) and data/phones (_id, contact_id, display_name, data1 the number, data2 the
 * type); delete contacts/<id> (the contact with its data) and data/<id>. Each raw contact is a
 * contact of its own, with the same id; the phone's aggregation of raw contacts is left out.
 * Writes notify content://com.android.contacts. Registered by HostProviders.
 */
package stubs.host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

public class ContactsProvider extends HostProvider {
	private SQLiteOpenHelper _db;

	@Override
	public boolean onCreate() {
		String name = "(SELECT data1 FROM data n WHERE n.raw_contact_id=%s"
				+ " AND n.mimetype='vnd.android.cursor.item/name')";
		_db = database("contacts2.db",
				"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT,"
						+ " account_name TEXT)",
				"CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER,"
						+ " mimetype TEXT, data1 TEXT, data2 TEXT)",
				"CREATE VIEW contacts AS SELECT _id, " + String.format(name, "r._id")
						+ " AS display_name, EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id=r._id"
						+ " AND p.mimetype='vnd.android.cursor.item/phone_v2') AS has_phone_number"
						+ " FROM raw_contacts r",
				"CREATE VIEW phones AS SELECT _id, raw_contact_id AS contact_id, "
						+ String.format(name, "d.raw_contact_id") + " AS display_name, data1, data2"
						+ " FROM data d WHERE mimetype='vnd.android.cursor.item/phone_v2'");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> segments = uri.getPathSegments();
		// A trailing id filters nothing: contacts/5 lists every contact, where the phone gives
		// only contact 5, and data/phones/5 reads the raw data table.
		String table = segments.size() == 2 && segments.get(1).equals("phones") ? "phones"
				: segments.get(0);
		return _db.getReadableDatabase().query(table, projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		Uri result = ContentUris.withAppendedId(uri, _db.getWritableDatabase().insert(table, null,
				values));
		notifyChange(ContactsContract.AUTHORITY_URI);
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> segments = uri.getPathSegments();
		// The selection is ignored and a URI without an id throws here; the phone's provider also
		// deletes by selection on raw_contacts and data.
		String[] id = { segments.get(1) };
		SQLiteDatabase db = _db.getWritableDatabase();
		int count;
		if (segments.get(0).equals("contacts")) {
			db.delete("data", "raw_contact_id=?", id);
			count = db.delete("raw_contacts", "_id=?", id);
		} else {
			count = db.delete("data", "_id=?", id);
		}
		if (count > 0) {
			notifyChange(ContactsContract.AUTHORITY_URI);
		}
		return count;
	}
}
