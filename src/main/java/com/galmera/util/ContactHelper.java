/*
 * Contact lookups and edits over ContactsContract. A lookup by number scans the phone rows and
 * compares each with PhoneNumberUtils, returning the contact id and display name as a pair that
 * getNameByNumber and getIdByNumber unpack. The edits work on Contacts, RawContacts and Data rows
 * by id. The class keeps no state, so one shared instance serves every caller.
 */
package com.galmera.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and changes the phone's contacts through ContactsContract. A people id is a
 * Contacts._ID. Numbers handed out are normalised with SuperUtil.processCellphone, so they match
 * the numbers the filters store. It does no UI work, so it may run on any thread.
 */
public class ContactHelper {
	/**
	 * Holds no fields, so the one instance carries nothing between calls.
	 */
	private static final ContactHelper INSTANCE = new ContactHelper();

	private ContactHelper() {
	}

	public static ContactHelper getContactInstance() {
		return INSTANCE;
	}

	/**
	 * The display name of the contact that has this number, or "" when there is none.
	 */
	public String getNameByNumber(Context ctx, String number) {
		String[] contact = findContactByNumber(ctx.getContentResolver(), number);
		// Null covers both no match and an empty number. A matching contact without a display name
		// also gives "".
		if (contact == null || contact[1] == null) {
			return "";
		}
		return contact[1];
	}

	/**
	 * The Contacts._ID of the contact that has this number, or -1 when there is none.
	 */
	static long getIdByNumber(ContentResolver cr, String number) {
		String[] contact = findContactByNumber(cr, number);
		// The pair holds the id as a string, so it is parsed here.
		return contact == null ? -1 : Long.parseLong(contact[0]);
	}

	/**
	 * Looks through the phone rows for one whose number matches (PhoneNumberUtils.compare, which
	 * ignores formatting and a country code) and returns its contact id and display name.
	 */
	private static String[] findContactByNumber(ContentResolver cr, String number) {
		if (StringUtil.isEmpty(number)) {
			return null;
		}
		// No selection is passed, so every phone row is read and matched below one by one, and the
		// cost grows with the size of the address book.
		Cursor c = cr.query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			while (c.moveToNext()) {
				String rowNumber = c.getString(2);
				// When several contacts share a number, the first matching row in provider order
				// wins.
				if (rowNumber != null && PhoneNumberUtils.compare(number, rowNumber)) {
					return new String[] { String.valueOf(c.getLong(0)), c.getString(1) };
				}
			}
		} finally {
			// Runs on the early return too, so the cursor is always closed.
			c.close();
		}
		return null;
	}

	/**
	 * Deletes the whole contact; nothing happens for an id of 0 or less.
	 */
	public void deleteContact(Context ctx, long peopleId) {
		if (peopleId <= 0) {
			return;
		}
		// Deleting through Contacts removes the contact together with all its raw contacts and
		// data rows.
		ctx.getContentResolver().delete(ContentUris.withAppendedId(Contacts.CONTENT_URI, peopleId),
				null, null);
	}

	/**
	 * Deletes the contact's phone rows that hold this number; nothing happens for an id of 0 or
	 * less.
	 */
	public void deleteNumberOfContact(Context ctx, String number, long peopleId) {
		if (peopleId <= 0) {
			return;
		}
		ContentResolver cr = ctx.getContentResolver();
		// Both sides are normalised before the comparison, so a formatting difference does not
		// prevent a match.
		String target = SuperUtil.processCellphone(number);
		List<Long> rowIds = new ArrayList<Long>();
		// The id is bound as an argument and limits the query to this contact's phone rows.
		Cursor c = cr.query(Phone.CONTENT_URI, new String[] { Phone._ID, Phone.NUMBER },
				Phone.CONTACT_ID + "=?", new String[] { String.valueOf(peopleId) }, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					if (target.equals(SuperUtil.processCellphone(c.getString(1)))) {
						rowIds.add(c.getLong(0));
					}
				}
			} finally {
				c.close();
			}
		}
		// Deleting waits until the cursor is closed, so no row is removed while it is being read.
		// Phone._ID is a Data row id, which is why the Data URI is used.
		for (long rowId : rowIds) {
			cr.delete(ContentUris.withAppendedId(Data.CONTENT_URI, rowId), null, null);
		}
	}

	/**
	 * Adds a contact with this name (the number when the name is empty) and one mobile number.
	 */
	public void addContact(Context ctx, String name, String number) {
		ContentResolver cr = ctx.getContentResolver();
		ContentValues values = new ContentValues();
		// A null account type and name make a local contact that is not tied to any synced
		// account.
		values.putNull(RawContacts.ACCOUNT_TYPE);
		values.putNull(RawContacts.ACCOUNT_NAME);
		Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);
		// The raw contact must exist first, because both data rows below point to it through
		// RAW_CONTACT_ID.
		long rawContactId = ContentUris.parseId(rawContactUri);

		// One ContentValues is reused, and clear drops the previous row's keys.
		values.clear();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		// An empty name falls back to the number, so the contact always has a display name.
		values.put(StructuredName.DISPLAY_NAME, StringUtil.isEmpty(name) ? number : name);
		cr.insert(Data.CONTENT_URI, values);

		values.clear();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		cr.insert(Data.CONTENT_URI, values);
	}

	/**
	 * The contact's numbers, normalised; an empty array when it has none.
	 */
	public CharSequence[] getNumbers(Context ctx, long contactId) {
		List<String> numbers = new ArrayList<String>();
		Cursor c = ctx.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
				Phone.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					// Numbers come in the order the provider returns them, and ContactListHelper
					// shows the first one.
					numbers.add(SuperUtil.processCellphone(c.getString(0)));
				}
			} finally {
				c.close();
			}
		}
		return numbers.toArray(new CharSequence[numbers.size()]);
	}

	/**
	 * Contacts that have a phone number, with the columns _id and display_name (in that order),
	 * sorted by name. A non-empty nameFilter keeps the names that contain it.
	 */
	public Cursor fetchPeopleCursor(Context ctx, String nameFilter) {
		// Only contacts with at least one number are listed.
		String selection = Contacts.HAS_PHONE_NUMBER + "=1";
		String[] selectionArgs = null;
		if (!StringUtil.isEmpty(nameFilter)) {
			selection += " AND " + Contacts.DISPLAY_NAME + " LIKE ?";
			// The filter is wrapped in % and bound as an argument, so it matches anywhere in the
			// name. For example, "an" keeps every name containing "an".
			selectionArgs = new String[] { "%" + nameFilter + "%" };
		}
		return ctx.getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, selection, selectionArgs,
				Contacts.DISPLAY_NAME);
	}
}
