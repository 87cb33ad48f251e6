/*
 * Part of the stand-ins for the phone's providers (see HostProviders): what they share. Each
 * keeps its rows in SQLite in the test's own data folder, notifies on writes as the phone does,
 * and refuses the operations the app never asks of it.
 */
package stubs.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

abstract class HostProvider extends ContentProvider {
	/** A database made with these statements on first use. */
	SQLiteOpenHelper database(String name, final String... create) {
		return new SQLiteOpenHelper(getContext(), name, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : create) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	void notifyChange(Uri... uris) {
		ContentResolver resolver = getContext().getContentResolver();
		for (Uri uri : uris) {
			resolver.notifyChange(uri, null);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
