/*
 * Turns the current row of a contact cursor into two display lines. The caller moves the cursor,
 * and each call reads whichever row it is on.
 */
package com.galmera.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;

/**
 * Reads the current row of a ContactHelper.fetchPeopleCursor cursor: the name, and the contact's
 * first number.
 */
public class ContactListHelper {
	private final Context _ctx;
	private final Cursor _cursor;

	public ContactListHelper(Context ctx, Cursor cursor) {
		_ctx = ctx;
		_cursor = cursor;
	}

	/**
	 * The display name, or the given string when the contact has no name.
	 */
	public String getFirstLine(int unknownNameResId) {
		// getColumnIndexOrThrow throws when the cursor lacks this column, so the cursor needs the
		// fetchPeopleCursor projection.
		String name = _cursor.getString(_cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
		if (StringUtil.isEmpty(name)) {
			return _ctx.getString(unknownNameResId);
		}
		return name;
	}

	/**
	 * The contact's first number, normalised, or "" when it has none.
	 */
	public String getSecondLine() {
		long id = _cursor.getLong(_cursor.getColumnIndexOrThrow(Contacts._ID));
		// Queries the provider on every call, which means once for each row shown.
		CharSequence[] numbers = ContactHelper.getContactInstance().getNumbers(_ctx, id);
		return numbers.length > 0 ? numbers[0].toString() : "";
	}
}
