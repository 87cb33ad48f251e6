/*
 * Keeps one shared SQLite connection for the whole app and offers static read, insert, update and
 * delete helpers for filters, labels, the call/SMS log, contacts, MMS PDUs with their parts, and a
 * to-do table. Each table has a pair of mappers: one turns an object into ContentValues for
 * writing, the other turns the current cursor row back into an object. The static _db is set once
 * by init, and every other method dereferences it, so init must run first. Methods that return a
 * List or a single object close their own cursor, while methods that return a Cursor hand it to
 * the caller to close. Log deletions first remove any linked MMS PDU, part rows and attachment
 * files, then the log rows, and read-state updates keep each contact's newstatus flags in step
 * with the log.
 */
package com.galmera.spc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galmera.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpcDBHelper {

	/**
	 * Log tag used only by the upgrade message in DatabaseHelper.
	 */
	private static final String TAG = "SpcDBHelper";
	private static final String DATABASE_NAME = "spc.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next getWritableDatabase,
	 * which rebuilds every table.
	 */
	private static final int DATABASE_VERSION = 14;
	/**
	 * Single connection shared by all static methods; it stays null until init runs, and any query
	 * before that throws a NullPointerException.
	 */
	private static SQLiteDatabase _db = null;

	/**
	 * Only the first call opens the database; later calls return at once and ignore their Context.
	 * Opening creates the schema or runs onUpgrade as needed.
	 */
	public static void init(Context ctx) {
		if (_db == null) {
			_db = new DatabaseHelper(ctx).getWritableDatabase();
		}
	}

	/**
	 * Returns every filter row with all columns; the caller owns the cursor and must close it.
	 */
	public static final Cursor fetchFiltersCursor() {
		Cursor c = _db.query("filters", null, null, null, null, null, null);
		return c;
	}

	/**
	 * Walks the cursor from its start position with moveToNext, so each row is mapped once; an
	 * empty table yields an empty list, never null.
	 */
	public static final List<Filter> fetchFilter() {
		Cursor c = null;
		try {
			c = fetchFiltersCursor();
			int count = c.getCount();
			List<Filter> items = new ArrayList<Filter>(count);
			if (count > 0) {
				while (c.moveToNext()) {
					items.add(buildFilterItem(c));
				}
			}
			return items;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Matches on the filters table's label_ID column; the log table spells the same idea lable_ID,
	 * so the two names cannot be swapped.
	 */
	public static final List<Filter> fetchFiltersByLabel(long labelid) {
		Cursor c = null;
		try {
			c = _db.query("filters",
					null,
					"label_ID=?",
					new String[] { String.valueOf(labelid) }, null, null, null);
			int count = c.getCount();
			List<Filter> items = new ArrayList<Filter>(count);
			if (count > 0) {
				while (c.moveToNext()) {
					items.add(buildFilterItem(c));
				}
			}
			return items;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Selects rows whose resource_type is 1; the bound string still matches the stored integer
	 * because SQLite applies the column's INTEGER affinity when comparing.
	 */
	public static final List<Filter> fetchCellPhoneFilter() {
		Cursor c = null;
		try {
			c = _db.query("filters",
					null,
					"resource_type=?",
					new String[] { "1" },
					null, null, null);
			int count = c.getCount();
			List<Filter> items = new ArrayList<Filter>(count);
			if (count > 0) {
				while (c.moveToNext()) {
					items.add(buildFilterItem(c));
				}
			}
			return items;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert. The id field of the filter is
	 * not written, so the database assigns it.
	 */
	public static final long addFilter(Filter filter) {
		ContentValues values = buildFilterValues(filter);
		return _db.insert("filters", null, values);
	}

	/**
	 * True only when exactly one row was removed; a missing id gives false.
	 */
	public static final boolean deleteFilter(long id) {
		return 1 == _db.delete("filters", "_id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Deletes by resource_id, not _id. If several filters share the number, all are removed but
	 * the result is false because the count is not 1.
	 */
	public static final boolean deleteFilter(String number) {
		return 1 == _db.delete("filters", "resource_id=?",
				new String[] { number });
	}

	/**
	 * Every mapped column is overwritten from the object, so fields left unset on the Filter
	 * replace the stored values.
	 */
	public static final boolean updateFilter(Filter filter) {
		ContentValues values = buildFilterValues(filter);
		return 1 == _db.update(
				"filters",
				values,
				"_id=?",
				new String[] { String.valueOf(filter.getId()) });
	}

	/**
	 * _id is the primary key, so at most one row can match and the first row after moveToNext is
	 * the answer; null means no such filter.
	 */
	public static final Filter fetchFilterById(long id) {
		Cursor c = null;
		try {
			c = _db.query("filters", null, "_id=?",
					new String[] { String.valueOf(id) }, null, null, null);
			if (c.getCount() <= 0) {
				return null;
			}
			c.moveToNext();
			return buildFilterItem(c);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Both arguments must match in the same row. The long is turned into its decimal text, e.g. 3
	 * becomes "3", which compares equal to the stored integer 3.
	 */
	public static boolean isFilterExist(long resourceType, String resourceID) {
		Cursor c = null;
		try {
			String selection = "resource_type=? AND resource_id=?";
			String[] selectionArgs = new String[] { resourceType+"", resourceID };
			c = _db.query("filters", null, selection, selectionArgs, null,
							null, null);
			return (c.getCount() > 0);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * String.valueOf on a null number yields the text "null", so a null argument searches for that
	 * literal rather than failing. If several rows share the number, the first returned row wins.
	 */
	public static final Filter fetchFilterByPhoneNumber(String phoneNumber) {
		Cursor c = null;
		try {
			c = _db.query("filters", null, "resource_id=?",
					new String[] { String.valueOf(phoneNumber) },
					null, null, null);
			if (c.getCount() <= 0) {
				return null;
			}
			c.moveToNext();
			return buildFilterItem(c);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Column names here must match those created in onCreate; _id is left out so inserts get a
	 * fresh key and updates keep the old one.
	 */
	public static final ContentValues buildFilterValues(Filter filter) {
		ContentValues values = new ContentValues();
		values.put("resource_id", filter.getResourceId());
		values.put("resource_type", Long.valueOf(filter.getResourceType()));
		values.put("action_type", Long.valueOf(filter.getActionType()));
		values.put("label_ID", Long.valueOf(filter.getLableId()));
		values.put("regex", filter.getRegex());
		return values;
	}

	/**
	 * Expects a cursor queried with all columns: a missing column makes getColumnIndex return -1
	 * and the read fails.
	 */
	public static final Filter buildFilterItem(Cursor c) {
		Filter item = new Filter();
		item.setId(c.getLong(c.getColumnIndex("_id")));
		item.setResourceId(c.getString(c.getColumnIndex("resource_id")));
		item.setResourceType(c.getLong(c.getColumnIndex("resource_type")));
		item.setActionType(c.getLong(c.getColumnIndex("action_type")));
		item.setLableId(c.getLong(c.getColumnIndex("label_ID")));
		item.setRegex(c.getString(c.getColumnIndex("regex")));
		return item;
	}

	/**
	 * Caller must close the returned cursor.
	 */
	public static final Cursor fetchFakeTodoItemCursor() {
		Cursor c = _db.query("faketodo", null, null, null, null, null, null);
		return c;
	}

	/**
	 * Returns the new row id, or -1 on failure.
	 */
	public static final long addfakeItem(FakeTodoItem item) {
		ContentValues values = buildFakeItemValues(item);
		return _db.insert("faketodo", null, values);
	}

	public static final boolean deleteFakeItem(long id) {
		return 1 == _db.delete("faketodo", "_id=?",
				new String[] { String.valueOf(id) });
	}

	public static final boolean updateFakeItem(FakeTodoItem item) {
		ContentValues values = buildFakeItemValues(item);
		return 1 == _db.update(
				"faketodo",
				values,
				"_id=?",
				new String[] { String.valueOf(item.getId()) });
	}

	public static final FakeTodoItem getFakeItemByID(long id) {
		Cursor c = null;
		try {
			c = _db.query("faketodo", null, "_id=?",
					new String[] { String.valueOf(id) }, null, null, null);
			if (c.getCount() <= 0) {
				return null;
			}
			c.moveToNext();
			return buildFakeItem(c);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * isFinished is stored as an integer; only the value 1 reads back as true, and 0 or any other
	 * number reads as false.
	 */
	public static final FakeTodoItem buildFakeItem(Cursor c) {
		FakeTodoItem item = new FakeTodoItem();
		item.setId(c.getLong(c.getColumnIndex("_id")));
		item.setSubject(c.getString(c.getColumnIndex("subject")));
		item.setIsFinished(c.getInt(c.getColumnIndex("isFinished")) == 1);
		return item;
	}

	public static final ContentValues buildFakeItemValues(FakeTodoItem item) {
		ContentValues values = new ContentValues();
		values.put("subject", item.getSubject());
		// Booleans are stored as 1 or 0, the form buildFakeItem reads back.
		values.put("isFinished", Integer.valueOf(item.isFinished() ? 1 : 0));
		return values;
	}

	/**
	 * The label table is named lables in the schema; queries must use that spelling.
	 */
	public static final Cursor fetchLabelsCursor() {
		Cursor c = _db.query("lables", null, null, null, null, null, null);
		return c;
	}

	/**
	 * Runs the same query and mapping as fetchLabelById, so both return the same result for the
	 * same id.
	 */
	public static final Label fetchLableById(long id) {
		Cursor c = null;
		try {
			c = _db.query("lables", null, "_id=?",
					new String[] { String.valueOf(id) }, null, null, null);
			if (c.getCount() <= 0) {
				return null;
			}
			c.moveToNext();
			return buildLableItem(c);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Returns all labels in table order, including the two type 0 rows seeded by onCreate.
	 */
	public static final List<Label> fetchLables() {
		Cursor c = null;
		try {
			c = fetchLabelsCursor();
			int count = c.getCount();
			List<Label> items = new ArrayList<Label>(count);
			if (count > 0) {
				while (c.moveToNext()) {
					items.add(buildLableItem(c));
				}
			}
			return items;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Returns the new row id, or -1 on failure; the type stored is whatever the Label carries.
	 */
	public static final long addLable(Label label) {
		ContentValues values = buildLabelValues(label);
		return _db.insert("lables", null, values);
	}

	/**
	 * True only for an existing label whose type is 0, such as the two seeded in onCreate.
	 */
	public static final boolean isDefaultLabel(long labelId) {
		Cursor c = null;
		try {
			String selection = "_id=?" + " AND type = 0";
			c = _db.query("lables", null, selection, 
					new String[]{String.valueOf(labelId)}, null, null, null);
			return (c.getCount() > 0);
		} finally {
			if (c != null)
				c.close();
		}

	}

	/**
	 * The type = 1 condition means type 0 labels, including the seeded ones, are never removed
	 * here and give false.
	 */
	public static final boolean deleteLable(long id) {
		return 1 == _db.delete(
				"lables",
				"_id=? and type = 1",
				new String[] { String.valueOf(id) });

	}

	public static final boolean updateLabel(Label label) {
		ContentValues values = buildLabelValues(label);
		return 1 == _db.update(
				"lables",
				values,
				"_id=?",
				new String[] { String.valueOf(label.getId()) });
	}

	/**
	 * _id is unique, so at most one row is returned; null when the id is absent.
	 */
	public static final Label fetchLabelById(long id) {
		Cursor c = null;
		try {
			c = _db.query("lables", null, "_id=?",
					new String[] { String.valueOf(id) }, null, null, null);
			if (c.getCount() <= 0) {
				return null;
			}
			c.moveToNext();
			return buildLableItem(c);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Matches the label text exactly; with several labels sharing a title the first returned row
	 * is used, and a null title searches for the text "null".
	 */
	public static final Label fetchLabelByTitle(String title) {
		Cursor c = null;
		try {
			c = _db.query("lables", null, "label=?",
					new String[] { String.valueOf(title) }, null,
					null, null);
			if (c.getCount() <= 0) {
				return null;
			}
			c.moveToNext();
			return buildLableItem(c);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Reads _id, label and type; the cursor must include all three.
	 */
	public static final Label buildLableItem(Cursor c) {
		Label item = new Label();
		item.setId(c.getLong(c.getColumnIndex("_id")));
		item.setLabel(c.getString(c.getColumnIndex("label")));
		item.setType(c.getLong(c.getColumnIndex("type")));
		return item;
	}

	public static final ContentValues buildLabelValues(Label label) {
		ContentValues values = new ContentValues();
		values.put("label", label.getLabel());
		values.put("type", Long.valueOf(label.getType()));
		return values;
	}

	/**
	 * All log rows, unordered; the caller must close the cursor.
	 */
	public static final Cursor fetchSpcLogCursor() {
		Cursor c = _db.query("log", null, null, null, null, null, null);
		return c;
	}

	/**
	 * Loads the whole log table into memory, one SpcLog per row.
	 */
	public static final List<SpcLog> fetchSpcLog() {
		Cursor c = null;
		try {
			c = fetchSpcLogCursor();
			int count = c.getCount();
			List<SpcLog> items = new ArrayList<SpcLog>(count);
			if (count > 0) {
				while (c.moveToNext()) {
					items.add(buildSpcLogItem(c));
				}
			}
			return items;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Every log type for the number, unordered; caller closes the cursor.
	 */
	public static final Cursor fetchSpcLogCursorByPhonenumber(String phonenumber) {
		Cursor c = _db.query("log", null, "resource_id=?",
				new String[] { phonenumber }, null, null, null);
		return c;
	}

	/**
	 * Only rows whose log_type equals SpcLog.LOG_TYPE_CALL, newest first by datetime.
	 */
	public static final Cursor fetchSpcCallLogCursorByPhonenumber(
			String phonenumber) {
		Cursor c = _db.query(
				"log",
				null,
				"resource_id=? and log_type=?",
				new String[] {
						phonenumber,
						String.valueOf(SpcLog.LOG_TYPE_CALL) }, null,
				null, "datetime desc");
		return c;
	}

	/**
	 * Shared query behind the five shortcut methods below: filters on both resource type and log
	 * type, newest first.
	 */
	public static final Cursor fetchSpcLogByRTLT(int resouceType, int logtype) {
		Cursor c = _db.query(
				"log",
				null,
				"resource_type=? and log_type=?",
				new String[] { String.valueOf(resouceType),
						String.valueOf(logtype) }, null, null,
				"datetime desc");
		return c;
	}

	public static final Cursor fetchSMSKeywordsSpcSmsLogCursor() {
		return fetchSpcLogByRTLT(Filter.RESOURCE_TYPE_SMS_KEYWORDS, SpcLog.LOG_TYPE_SMS);
	}

	public static final Cursor fetchNumberStartSpcSmsLogCursor() {
		return fetchSpcLogByRTLT(Filter.RESOURCE_TYPE_NUMBER_CONTAINS, SpcLog.LOG_TYPE_SMS);
	}

	public static final Cursor fetchNumberStartSpcCallLogCursor() {
		return fetchSpcLogByRTLT(Filter.RESOURCE_TYPE_NUMBER_CONTAINS, SpcLog.LOG_TYPE_CALL);
	}

	public static final Cursor fetchUnkownSpcSmsLogCursor() {
		return fetchSpcLogByRTLT(Filter.RESOURCE_TYPE_UNKOWN_SOURCE, SpcLog.LOG_TYPE_SMS);
	}

	public static final Cursor fetchUnkownSpcCallLogCursor() {
		return fetchSpcLogByRTLT(Filter.RESOURCE_TYPE_UNKOWN_SOURCE, SpcLog.LOG_TYPE_CALL);
	}

	/**
	 * Excludes only call rows, so every other log_type for the number is included, newest first.
	 */
	public static final Cursor fetchSpcSmsLogCursorByPhonenumber(
			String phonenumber) {
		Cursor c = _db.query(
				"log",
				null,
				"resource_id=? and log_type<>?",
				new String[] { phonenumber,
						String.valueOf(SpcLog.LOG_TYPE_CALL) }, null,
				null, "datetime desc");
		return c;
	}
	
	/**
	 * Narrower than fetchSpcSmsLogCursorByPhonenumber: only rows whose log_type equals
	 * SpcLog.LOG_TYPE_SMS are returned.
	 */
	public static final Cursor fetchSpcSmsLogCursorByPhonenumberOnlySms(
			String phonenumber) {
		Cursor c = _db.query(
				"log",
				null,
				"resource_id=? and log_type=?",
				new String[] { phonenumber,
						String.valueOf(SpcLog.LOG_TYPE_SMS) }, null,
				null, "datetime desc");
		return c;
	}

	/**
	 * Same rows as fetchSpcSmsLogCursorByPhonenumber but oldest first.
	 */
	public static final Cursor fetchSpcSmsLogCursorByPhonenumberAsc(
			String phonenumber) {
		Cursor c = _db.query(
				"log",
				null,
				"resource_id=? and log_type<>?",
				new String[] { phonenumber,
						String.valueOf(SpcLog.LOG_TYPE_CALL) }, null,
				null, "datetime asc");
		return c;
	}

	public static final List<SpcLog> fetchSpcLogByPhonenumber(String phonenumber) {
		Cursor c = null;
		try {
			c = _db.query("log", null, "resource_id=?",
					new String[] { phonenumber }, null, null, null);
			int count = c.getCount();
			List<SpcLog> items = new ArrayList<SpcLog>(count);
			if (count > 0) {
				while (c.moveToNext()) {
					items.add(buildSpcLogItem(c));
				}
			}
			return items;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Counts by loading a cursor over all matching rows and reading getCount; a label with no rows
	 * gives 0.
	 */
	public static final int fetchLogCntByLabel(long lableid) {
		Cursor c = null;
		try {
			c = _db.query("log", null, "lable_ID=?",
					new String[] { String.valueOf(lableid) }, null, null, null);
			return c.getCount();
		} finally {
			if (c != null)
				c.close();
		}
	}

	public static final Cursor fetchSpcLogCursorByLabel(long labelid) {
		Cursor c = _db.query("log",
				null,
				"lable_ID=?",
				new String[] { String.valueOf(labelid) }, null, null, null);
		return c;
	}

	/**
	 * Rows with log_type 0 under the label, newest first; caller closes the cursor.
	 */
	public static final Cursor fetchSpcCallLogCursorByLabel(long labelid) {
		Cursor c = _db.query(
				"log",
				null,
				"lable_ID=? and log_type=?",
				new String[] {
						String.valueOf(labelid), "0" }, null, null,
				"datetime desc");
		return c;
	}

	/**
	 * Rows with log_type 1 and type 3 under the label, newest first; updateLabelSMSLogAsRead walks
	 * this cursor.
	 */
	public static final Cursor fetchSpcUnReadSmsLogCursorByLabel(long labelid) {
		Cursor c = _db.query(
				"log", null, "lable_ID=? and log_type=? and type=?",
				new String[] {
						String.valueOf(labelid),
						"1",
						"3" },
				null, null, "datetime desc");
		return c;
	}

	/**
	 * Every row under the label whose log_type is not 0, newest first.
	 */
	public static final Cursor fetchSpcSmsLogCursorByLabel(long labelid) {
		Cursor c = _db.query(
				"log",
				null,
				"lable_ID=? and log_type<>?",
				new String[] {
						String.valueOf(labelid), "0" }, null, null,
				"datetime desc");
		return c;
	}

	public static final List<SpcLog> fecthSpcLogByLabel(long labelid) {
		Cursor c = null;
		try {
			c = _db.query("log",
					null,
					"lable_ID=?",
					new String[] { String.valueOf(labelid) }, null, null, null);
			int count = c.getCount();
			List<SpcLog> items = new ArrayList<SpcLog>(count);
			if (count > 0) {
				while (c.moveToNext()) {
					items.add(buildSpcLogItem(c));
				}
			}
			return items;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * True when any row has both this exact content and this datetime; the phone number plays no
	 * part.
	 */
	public static final boolean isSpcSmsLogExist(long date, String content) {
		Cursor c = null;
		try {
			String selection = "content=? AND datetime=?";
			c = _db.query("log", null, selection,
					new String[] { content, String.valueOf(date) }, null, null,
					null);
			return (c.getCount() > 0);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Ordering by datetime descending puts the newest non-call row first, so only that row is
	 * mapped; null when the number has none.
	 */
	public static final SpcLog getLatestSMSByPhone(String phonenumber) {
		Cursor c = null;
		try {
			String selection = "resource_id=? AND log_type!=0";
			c = _db.query("log", null, selection, new String[] { phonenumber },
					null, null, "datetime desc");
			if (c.getCount() <= 0)
				return null;
			c.moveToNext();
			return buildSpcLogItem(c);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Returns the new row id, or -1 if the insert fails.
	 */
	public static final long addSpcLog(SpcLog log) {
		ContentValues values = buildLogValues(log);
		return _db.insert("log", null, values);
	}

	/**
	 * Works from the log's pdu id: part files are deleted from disk, then the part rows, then the
	 * pdu row. The pdu row delete runs even when no PDU was found.
	 */
	public static final void deleteMMSLog(SpcSMSLog smslog) {
		SpcPdu pdu = fetchSpcPduById(smslog.getPduID());
		if (pdu != null) {
			// Diagnostic output to standard error; it has no effect on the deletion.
			System.err.println("MMS PDU:" + pdu.getMessageId() + " MT:"
					+ pdu.getMmsVersion());
			Cursor c = null;
			try {
				// Must run before deleteSpcPartByMID, because the file paths are read from the
				// part rows that call removes.
				c = fetchSpcPartByPduId(pdu.getId(),
						SpcDBConstants.PART_PROJECTION);
				if (c.getCount() > 0) {
					while (c.moveToNext()) {
						String data = c.getString(c
								.getColumnIndex("_data"));
						// Each file is handled on its own, so a null path or a failing delete is
						// caught and the loop moves on to the next part. File.delete returning
						// false is not checked.
						try {
							new File(data).delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} finally {
				if (c != null)
					c.close();
			}

			SpcDBHelper.deleteSpcPartByMID(pdu.getId());
		}
		SpcDBHelper.deleteSpcPdu(smslog.getPduID());
	}

	/**
	 * The row is read first so an MMS entry can have its PDU, parts and files removed before the
	 * log row disappears; an unknown id returns false with nothing deleted.
	 */
	public static final boolean deleteSpcLog(long id) {
		SpcLog log = fetchSpcLogById(id);
		boolean delSuc = false;
		if (log != null) {
			SpcSMSLog smslog = new SpcSMSLog(log);
			if (smslog.isMMS()) {
				deleteMMSLog(smslog);
			}
			delSuc = (1 == _db.delete("log", "_id=?",
					new String[] { String.valueOf(id) }));
		}
		return delSuc;
	}

	/**
	 * Removes only log rows; the PDU, part rows and files for that pdu id are left in place.
	 */
	public static final boolean deleteSpcLogByPduId(long pduId) {
		return 1 == _db.delete("log",
				"pdu_id=?",
				new String[]{String.valueOf(pduId)});
	}

	/**
	 * Convenience form for selections that need no bound arguments.
	 */
	public static final void deleteMMSAttchs(String queryString) {
		deleteMMSAttchs(queryString, null);
	}

	// Removes the stored PDU, parts and attachment files of every log row matching the selection.
	private static final void deleteMMSAttchs(String queryString, String[] selectionArgs) {
		Cursor c = null;
		try {
			c = _db.query("log", null, queryString, selectionArgs, null, null, null);
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					SpcSMSLog smslog = new SpcSMSLog(buildSpcLogItem(c));
					SpcDBHelper.deleteMMSLog(smslog);
				}
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * deleteMMSAttchs finds its records by querying log, so it has to run while the rows still
	 * exist; the unconditional delete then removes every log row.
	 */
	public static final boolean clearAllLog() {
		SpcDBHelper.deleteMMSAttchs("log_type=2");
		return 1 <= _db.delete("log", null, null);
	}

	/**
	 * Same order as clearAllLog: MMS data first, then the log rows that point to it. Returns true
	 * when at least one row was removed.
	 */
	public static final boolean deleteSpcLogByLabel(long labelId) {
		SpcDBHelper.deleteMMSAttchs("log_type=2 AND lable_ID=" + labelId);
		return 1 <= _db.delete("log", "lable_ID=?",
				new String[] { String.valueOf(labelId) });
	}

	/**
	 * Cleans MMS data for log_type 2 rows of the label, then deletes every non-zero log_type row
	 * of the label.
	 */
	public static final boolean deleteSpcSmsLogByLabel(long labelId) {
		SpcDBHelper.deleteMMSAttchs("log_type=2 AND lable_ID=" + labelId);
		return 1 <= _db.delete(
				"log",
				"lable_ID=? AND log_type!=?",
				new String[] {
						String.valueOf(labelId),
						"0" });
	}

	/**
	 * Only log_type 0 rows are removed, and no MMS cleanup is run for them.
	 */
	public static final boolean deleteSpcCallLogByLabel(long labelId) {
		return 1 <= _db.delete(
				"log",
				"lable_ID=? AND log_type=?",
				new String[] {
						String.valueOf(labelId),
						"0" });
	}

	/**
	 * _id is unique, so at most one row is mapped; null when absent.
	 */
	public static final SpcLog fetchSpcLogById(long id) {
		Cursor c = null;
		try {
			c = _db.query("log", null, "_id=?",
					new String[] { String.valueOf(id) }, null, null, null);
			if (c.getCount() <= 0) {
				return null;
			}
			c.moveToNext();
			return buildSpcLogItem(c);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Result is true only when exactly one row was removed; deleting several rows still removes
	 * them but returns false.
	 */
	public static final boolean deleteNumberIncludeLog() {
		deleteMMSAttchs("log_type=2 AND resource_type=4");
		return 1 == _db.delete(
				"log",
				"resource_type=?",
				new String[] { "4" });
	}

	/**
	 * Deletes all rows with resource_type 3 without running the MMS cleanup; as above, true only
	 * for exactly one row.
	 */
	public static final boolean deleteSMSKeywordsLog() {
		return 1 == _db.delete(
				"log",
				"resource_type=?",
				new String[] { "3" });
	}

	/**
	 * MMS data of resource_type 0 rows is removed before the rows themselves, all call and message
	 * rows alike.
	 */
	public static final boolean deleteUnknownSourceLog() {
		deleteMMSAttchs("log_type=2 AND resource_type=0");
		return 1 == _db.delete(
				"log",
				"resource_type=?",
				new String[] {"0"});
	}

	/**
	 * Only log_type 0 rows with resource_type 0 are removed.
	 */
	public static final boolean deleteUnknownSourceCallLog() {
		return 1 == _db.delete("log",
				"resource_type=? AND log_type=0",
				new String[] {"0"});
	}

	/**
	 * Cleans MMS data first, then removes the non-zero log_type rows of resource_type 0.
	 */
	public static final boolean deleteUnknownSourceSMSLog() {
		SpcDBHelper.deleteMMSAttchs("log_type=2 AND resource_type=0");
		return 1 == _db.delete("log",
				"resource_type=? AND log_type!=0",
				new String[] {"0"});
	}

	/**
	 * Uses the parameterised form of deleteMMSAttchs, so the number is bound instead of pasted
	 * into the SQL.
	 */
	public static final boolean deleteSpcSmsLogByNumber(String number) {
		SpcDBHelper.deleteMMSAttchs("log_type=2 AND resource_id=?",
				new String[] { number });
		return 1 == _db.delete("log", "resource_id=? AND log_type!=?",
				new String[] { number, "0" });
	}

	/**
	 * Call rows (log_type 0) carry no MMS data here, so no cleanup step runs.
	 */
	public static final boolean deleteSpcCallLogByNumber(String number) {
		return 1 == _db.delete("log", "resource_id=? AND log_type=?",
				new String[] { number, "0" });
	}

	/**
	 * Removes every log row for the number after clearing MMS data for its log_type 2 rows.
	 */
	public static final boolean deleteSpcLogByNumber(String number) {
		SpcDBHelper.deleteMMSAttchs("log_type=2 AND resource_id=?",
				new String[] { number });
		return 1 == _db.delete("log", "resource_id=?",
				new String[] { number });
	}

	/**
	 * Maps SpcLog to the log columns; the phone number goes to resource_id and the label id to
	 * lable_ID.
	 */
	public static final ContentValues buildLogValues(SpcLog log) {
		ContentValues values = new ContentValues();
		values.put("log_type", Integer.valueOf(log.getLogType()));
		values.put("resource_id", log.getPhoneNumber());
		values.put("resource_type", Integer.valueOf(log.getResourceType()));
		values.put("type", Integer.valueOf(log.getType()));
		values.put("content", log.getContent());
		values.put("datetime", Long.valueOf(log.getDateTime()));
		values.put("lable_ID", Long.valueOf(log.getLabelID()));
		values.put("mms_status", Integer.valueOf(log.getMMSDownloadStatus()));
		values.put("pdu_id", Long.valueOf(log.getPduID()));
		return values;
	}

	/**
	 * Reverse of buildLogValues; the cursor must carry every log column.
	 */
	public static final SpcLog buildSpcLogItem(Cursor c) {
		SpcLog item = new SpcLog();
		item.setId(c.getLong(c.getColumnIndex("_id")));
		item.setLogType(c.getInt(c.getColumnIndex("log_type")));
		item.setPhoneNumber(c.getString(c.getColumnIndex("resource_id")));
		item.setResourceType(c.getInt(c.getColumnIndex("resource_type")));
		item.setType(c.getInt(c.getColumnIndex("type")));
		item.setContent(c.getString(c.getColumnIndex("content")));
		item.setDateTime(c.getLong(c.getColumnIndex("datetime")));
		item.setLabelID(c.getLong(c.getColumnIndex("lable_ID")));
		item.setMMSDownloadStatus(c.getInt(c.getColumnIndex("mms_status")));
		item.setPduID(c.getInt(c.getColumnIndex("pdu_id")));

		return item;
	}

	/**
	 * Overwrites every mapped column of the row with this _id.
	 */
	public static final boolean updateSpcLog(SpcLog log) {
		ContentValues values = buildLogValues(log);
		return 1 == _db.update("log", values, "_id=?",
				new String[] { String.valueOf(log.getId()) });
	}

	/**
	 * Partial update: only keys present in values change, on every log row with this pdu id; the
	 * return is the number of rows changed.
	 */
	public static final long updateSpcLog(long pduId, ContentValues values) {
		return _db.update("log", values, "pdu_id=?",
				new String[] { String.valueOf(pduId) });
	}

	/**
	 * The cursor pass clears the contact's new-SMS flag for unread cellphone-type rows before the
	 * rows are marked read; the update afterwards touches every non-zero log_type row with type 3
	 * in the label.
	 */
	public static final boolean updateLabelSMSLogAsRead(long labelID) {
		Cursor cursor = null;
		try {
			cursor = fetchSpcUnReadSmsLogCursorByLabel(labelID);
			if (cursor.getCount() > 0){
				while (cursor.moveToNext()){
					SpcSMSLog smslog = new SpcSMSLog(buildSpcLogItem(cursor));
					if (smslog.isUnRead() && 
							smslog.getResourceType()==Filter.RESOURCE_TYPE_CELLPHONE_NUMBER){
						String phone = smslog.getPhoneNumber();
						// Numbers that StringUtil.isEmpty reports as empty are skipped, so no
						// contact lookup is made for them.
						if (!StringUtil.isEmpty(phone)){
							contactRemoveNewSms(phone);
						}
					}
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		ContentValues values = new ContentValues();
		values.put("type", Integer.valueOf(SpcLog.LOG_TYPE_INCOMING));
		// True only when exactly one row changed; a label with two unread messages is updated but
		// returns false.
		return 1 == _db.update("log", values,
				"log_type!=0 AND type=3 AND lable_ID=?",
				new String[] { String.valueOf(labelID) });
	}

	/**
	 * Clears the contact flag first, even when no log row ends up changing, then sets type 3
	 * message rows for the number to LOG_TYPE_INCOMING.
	 */
	public static final boolean updateConactSMSLogAsRead(String phonenumber) {
		contactRemoveNewSms(phonenumber);
		ContentValues values = new ContentValues();
		values.put("type", Integer.valueOf(SpcLog.LOG_TYPE_INCOMING));
		return 1 == _db.update("log", values,
				"log_type!=0 AND type=3 AND resource_id=?",
				new String[] { phonenumber });
	}

	/**
	 * Turns type 4 call rows into LOG_TYPE_CALL_NOTRESPONSED after clearing the contact's new-call
	 * flag.
	 */
	public static final boolean updateContactCallLogAsRead(String phonenumber) {
		contactRemoveNewCall(phonenumber);
		ContentValues values = new ContentValues();
		values.put("type", Integer.valueOf(SpcLog.LOG_TYPE_CALL_NOTRESPONSED));
		return 1 == _db.update("log", values,
				"log_type=0 AND type=4 AND resource_id=?",
				new String[] { phonenumber });
	}

	public static final boolean isContactHasNewCallLog(String cellphone) {
		Cursor c = null;
		try {
			c = _db.query(
					"log",
					null,
					"log_type=0 AND type=4 AND resource_id=?", 
					new String[] { cellphone }, null, null, null);
			
			return (c.getCount() > 0);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * The inner join keeps only log rows whose resource_id matches a contact with status 1;
	 * numbers with no contact row are never counted.
	 */
	public static final boolean isConversationHasNewCallLog() {
		Cursor c = null;
		try {
			c = _db.query(
					"log join spc_contacts on (log.resource_id=spc_contacts.phonenumber)",
					null,
					"log.log_type=0 AND log.type=4 AND spc_contacts.status=1", 
					null, null, null, null);
			return (c.getCount() > 0);
		} finally {
			if (c != null)
				c.close();
		}
	}
	
	public static final boolean isLabelHasNewSMSLog(long labelID) {
		Cursor c = null;
		try {
			String selection = "log_type!=0 AND type=3 AND lable_ID=?";
			c = _db.query("log", null, selection, 
					new String[]{String.valueOf(labelID)},
					null, null, null);
			return (c.getCount() > 0);
		} finally{
			if (c != null)
				c.close();
		}
	}
	
	public static final boolean isContactHasNewSMSLog(
			String phonenumber) {
		Cursor c = null;
		try {
			c = _db.query("log", null, "log_type!=0 AND type=3 AND resource_id=?",
					new String[] { phonenumber }, null, null, null);
			return (c.getCount() > 0);
		} finally{
			if(c!=null) c.close();
		}
	}

	/**
	 * The left join keeps log rows with no matching contact; their status is NULL, so they count
	 * only through the resource_type != 1 branch.
	 */
	public static final boolean isBlackListHasNewSMSLog() {
		Cursor c = null;
		try {
			c = _db.query("log left join spc_contacts on (log.resource_id=spc_contacts.phonenumber)",
					null,
					"log.log_type!=0 AND log.type=3"
							+ " AND ( spc_contacts.status=0" + " OR log."
							+ "resource_type"
							+ "!=1 )", null, null,
					null, null);
			return (c.getCount() > 0);
		} finally {
			if (c != null)
				c.close();
		}
	}

	public static final boolean isConversationHasNewSMSLog() {
		return getConversationNewSMSLogCount() > 0;
	}
	/**
	 * Each log row is counted once per matching contact row, so a number stored twice in
	 * spc_contacts with status 1 counts its new messages twice.
	 */
	public static final int getConversationNewSMSLogCount() {
		Cursor c = null;
		try {
			String selection = "log.log_type!=0 AND log.type=3 AND "
			+ "spc_contacts.status=1";
			c = _db.query("log join spc_contacts" +
					" on (log.resource_id=spc_contacts.phonenumber)", 
					null, selection, null, null, null, null);
			return c.getCount();
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Checks every label at once: true if any non-call row still has type 3.
	 */
	public static final boolean isLabelsHasNewSMSLog() {
		Cursor c = null;
		try {
			c = _db.query("log", null, "log_type!=0 AND type=3",
					null, null, null, null);
			return (c.getCount() > 0);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * All contact rows, unordered; caller closes the cursor.
	 */
	public static final Cursor fetchSpcContactCursor() {
		Cursor c = _db.query("spc_contacts", null, null, null,
				null, null, null);
		return c;
	}

	/**
	 * newstatus holds a sum of flag values. The hasNewSms guard keeps NEWSMS from being added
	 * twice: starting from 0, adding NEWSMS then NEWCALL gives NEWSMS + NEWCALL. Numbers with no
	 * contact row are ignored.
	 */
	public static void contactHasNewSms(String phone) {
		SpcContact contact = fetchSpcContactByNumber(phone);
		if (contact != null) {
			if (!contact.hasNewSms()) {
				contact.setNewStatus(contact.getNewStatus() + SpcContact.CONTACT_NEW_STATUS_NEWSMS);
				SpcDBHelper.updateSpcContactByNumber(contact);
			}
		}
	}

	/**
	 * Subtracts NEWSMS only while the flag is set, so a NEWSMS + NEWCALL status drops to NEWCALL
	 * and a second call leaves it unchanged.
	 */
	public static void contactRemoveNewSms(String phone) {
		SpcContact contact = SpcDBHelper.fetchSpcContactByNumber(phone);
		if (contact != null) {
			if (contact.hasNewSms()) {
				contact.setNewStatus(contact.getNewStatus() - SpcContact.CONTACT_NEW_STATUS_NEWSMS);
				SpcDBHelper.updateSpcContactByNumber(contact);
			}
		}
	}

	/**
	 * Same guarded add as contactHasNewSms, for the NEWCALL value.
	 */
	public static void contactHasNewCall(String phone) {
		SpcContact contact = SpcDBHelper.fetchSpcContactByNumber(phone);
		if (contact != null) {
			if (!contact.hasNewCall()) {
				contact.setNewStatus(contact.getNewStatus() + SpcContact.CONTACT_NEW_STATUS_NEWCALL);
				SpcDBHelper.updateSpcContactByNumber(contact);
			}
		}
	}

	/**
	 * Guarded subtract of NEWCALL; nothing happens when the flag is clear or the number is not a
	 * contact.
	 */
	public static void contactRemoveNewCall(String phone) {
		SpcContact contact = SpcDBHelper.fetchSpcContactByNumber(phone);
		if (contact != null) {
			if (contact.hasNewCall()) {
				contact.setNewStatus(contact.getNewStatus() - SpcContact.CONTACT_NEW_STATUS_NEWCALL);
				SpcDBHelper.updateSpcContactByNumber(contact);
			}
		}
	}

	/**
	 * Contacts ordered by name; caller closes the cursor.
	 */
	public static final Cursor fetchContactCursor() {
		Cursor c = _db.query("spc_contacts", null, null, null,
				null, null, "name");
		return c;
	}

	/**
	 * Higher newstatus sorts first, so contacts with pending flags come before others, and name
	 * breaks ties.
	 */
	public static final Cursor fetchContactCursorByStatus(int status) {
		Cursor c = _db.query("spc_contacts", null,
				"status=?",
				new String[] { String.valueOf(status) }, null, null, "newstatus desc,name");
		return c;
	}

	public static final List<SpcContact> fetchSpcContact() {
		Cursor c = null;
		try {
			c = fetchSpcContactCursor();
			int count = c.getCount();
			List<SpcContact> items = new ArrayList<SpcContact>(count);
			if (count > 0) {
				while (c.moveToNext()) {
					items.add(buildSpcContactItem(c));
				}
			}
			return items;
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Returns the new row id, or -1 on failure.
	 */
	public static final long addSpcContact(SpcContact contact) {
		ContentValues values = buildContactValues(contact);
		return _db.insert("spc_contacts", null, values);
	}

	/**
	 * Matches on phonenumber, not _id, so the contact's id field is ignored; true only when
	 * exactly one row shares the number.
	 */
	public static final boolean updateSpcContactByNumber(SpcContact contact) {
		ContentValues values = buildContactValues(contact);
		return 1 == _db.update("spc_contacts", values, "phonenumber=?",
				new String[] { contact.getPhoneNumber() });
	}

	public static final boolean deleteSpcContact(long id) {
		return 1 == _db.delete("spc_contacts", "_id=?",
				new String[] { String.valueOf(id) });
	}

	public static final boolean deleteSpcContactByNumber(String number) {
		return 1 == _db.delete("spc_contacts", "phonenumber=?",
				new String[] { number });
	}

	public static final SpcContact fetchSpcContactById(long id) {
		Cursor c = null;
		try {
			c = _db.query("spc_contacts", null, "_id=?",
					new String[] { String.valueOf(id) }, null, null, null);
			if (c.getCount() <= 0) {
				return null;
			}
			c.moveToNext();
			return buildSpcContactItem(c);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * If several contacts share the number, the first returned row is used; null when none match.
	 */
	public static final SpcContact fetchSpcContactByNumber(String number) {
		Cursor c = null;
		try {
			c = _db.query("spc_contacts", null, "phonenumber=?",
					new String[] { number }, null, null, null);
			if (c.getCount() <= 0) {
				return null;
			}else{
				c.moveToNext();
				return buildSpcContactItem(c);
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Counts PDU rows whose ct_l column equals the given location exactly.
	 */
	public static final int getSpcPduCountByLocation(String location) {
		Cursor c = null;
		try {
			c = _db.query("pdu", null,
					"ct_l=?",
					new String[] { location }, null, null, null);
			return c.getCount();
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Thin wrapper over a pdu query; columns null means all, and the caller closes the cursor.
	 */
	public static final Cursor fetchSpcPdu(String[] columns, String selection,
			String[] selectionArgs) {
		Cursor c = _db.query("pdu", columns, selection,
				selectionArgs, null, null, null);
		return c;
	}

	public static final Cursor fetchSpcPduById(long id, String[] columns) {
		Cursor c = _db.query("pdu", columns, "_id=?",
				new String[] { String.valueOf(id) }, null, null, null);
		return c;
	}

	/**
	 * The projection holds only ct_l, so column 0 is that value; an unknown id returns an empty
	 * string rather than null.
	 */
	public static final String getSpcPduLocationById(long id) {
		Cursor c = null;
		try {
			c = _db.query("pdu",
					new String[] { "ct_l" },
					"_id=?",
					new String[] { String.valueOf(id) }, null, null, null);
			if (c.getCount()<=0) {
				return "";
			}
			c.moveToNext();
			return c.getString(0);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * The argument is compared with pdu._id; null when no PDU row has that id.
	 */
	public static final SpcPdu fetchSpcPduById(long logId) {
		Cursor c = null;
		try {
			c = _db.query("pdu", null,
					"_id=?",
					new String[] { String.valueOf(logId) }, null, null, null);
			if (c.getCount()<=0) {
				return null;
			}
			c.moveToNext();
			return buildSpcPduItem(c);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * pdu._id is unique, so the result is true when that one row existed and false otherwise.
	 */
	public static final boolean deleteSpcPdu(long id) {
		return 1 == _db.delete("pdu",
				"_id=?",
				new String[] { String.valueOf(id) });
	}

	public static final long addSpcPdu(SpcPdu pdu) {
		ContentValues values = buildSpcPduValues(pdu);
		return _db.insert("pdu", null, values);
	}

	/**
	 * Inserts the values as given, with no mapping; returns the row id or -1.
	 */
	public static final long addSpcPdu(ContentValues values) {
		return _db.insert("pdu", null, values);
	}

	public static final boolean updateSpcPdu(SpcPdu pdu) {
		ContentValues values = buildSpcPduValues(pdu);
		return 1 == _db.update("pdu", values, "_id=?",
				new String[] { String.valueOf(pdu.getId()) });
	}

	/**
	 * Partial update by pdu id; returns the number of rows changed.
	 */
	public static final long updateSpcPdu(long pduId, ContentValues values) {
		return _db.update("pdu", values, "_id=?",
				new String[] { String.valueOf(pduId) });
	}

	/**
	 * Returns the new part id, or -1 on failure; mid links the part to its pdu.
	 */
	public static final long addSpcPart(SpcPart part) {
		ContentValues values = buildSpcPartValues(part);
		return _db.insert("part", null, values);
	}

	public static final long addSpcPart(ContentValues values) {
		return _db.insert("part", null, values);
	}

	/**
	 * Removes all parts of the PDU, but returns true only when exactly one part was removed.
	 */
	public static final boolean deleteSpcPartByMID(long pduId) {
		return 1 == _db.delete(
				"part",
				"mid=?",
				new String[] { String.valueOf(pduId) });
	}

	/**
	 * Parts are tied to their PDU through the mid column; caller closes the cursor.
	 */
	public static final Cursor fetchSpcPartByPduId(long pduId, String[] columns) {
		Cursor c = _db.query("part", columns,
				"mid=?",
				new String[] { String.valueOf(pduId) }, null, null, null);
		return c;
	}

	/**
	 * The people id is stored in the column named popeleid, and buildSpcContactItem reads it back
	 * from there.
	 */
	public static final ContentValues buildContactValues(SpcContact contact) {
		ContentValues values = new ContentValues();
		values.put("popeleid", Long.valueOf(contact.getPeopleID()));
		values.put("phonenumber", contact.getPhoneNumber());
		values.put("name", contact.getName());
		values.put("status", Integer.valueOf(contact.getStatus()));
		values.put("newstatus", Integer.valueOf(contact.getNewStatus()));
		return values;
	}

	public static final SpcContact buildSpcContactItem(Cursor c) {
		SpcContact item = new SpcContact();
		item.setId(c.getLong(c.getColumnIndex("_id")));
		item.setPeopleID(c
				.getLong(c.getColumnIndex("popeleid")));
		item.setPhoneNumber(c.getString(c
				.getColumnIndex("phonenumber")));
		item.setName(c.getString(c.getColumnIndex("name")));
		item.setStatus(c.getInt(c.getColumnIndex("status")));
		item.setNewStatus(c.getInt(c
				.getColumnIndex("newstatus")));
		return item;
	}

	/**
	 * Every pdu column except _id is read by name, so the cursor must not be narrowed by a
	 * projection.
	 */
	public static final SpcPdu buildSpcPduItem(Cursor c) {
		SpcPdu item = new SpcPdu();
		item.setId(c.getLong(c.getColumnIndex("_id")));
		item.setThreadId(c.getLong(c
				.getColumnIndex("thread_id")));
		item.setDate(c.getLong(c
				.getColumnIndex("date")));
		item.setMessageBox(c.getLong(c
				.getColumnIndex("msg_box")));
		item.setRead(c.getLong(c
				.getColumnIndex("read")));
		item.setMessageId(c.getString(c
				.getColumnIndex("m_id")));
		item.setSubject(c.getString(c
				.getColumnIndex("sub")));
		item.setSubjectCharset(c.getLong(c
				.getColumnIndex("sub_cs")));
		item.setContentType(c.getString(c
				.getColumnIndex("ct_t")));
		item.setContentLocation(c.getString(c
				.getColumnIndex("ct_l")));
		item.setExpiry(c.getLong(c
				.getColumnIndex("exp")));
		item.setMessageClass(c.getString(c
				.getColumnIndex("m_cls")));
		item.setMessageType(c.getLong(c
				.getColumnIndex("m_type")));
		item.setMmsVersion(c.getLong(c
				.getColumnIndex("v")));
		item.setMessageSize(c.getLong(c
				.getColumnIndex("m_size")));
		item.setPriority(c.getLong(c
				.getColumnIndex("pri")));
		item.setReadReport(c.getLong(c
				.getColumnIndex("rr")));
		item.setReportAllowed(c.getLong(c
				.getColumnIndex("rpt_a")));
		item.setResponseStatus(c.getLong(c
				.getColumnIndex("resp_st")));
		item.setStatus(c.getLong(c
				.getColumnIndex("st")));
		item.setTransactionId(c.getString(c
				.getColumnIndex("tr_id")));
		item.setRetrieveText(c.getString(c
				.getColumnIndex("retr_txt")));
		item.setRetrieveTextCharset(c.getLong(c
				.getColumnIndex("retr_txt_cs")));
		item.setRetrieveStatus(c.getLong(c
				.getColumnIndex("retr_st")));
		item.setReadStatus(c.getLong(c
				.getColumnIndex("read_status")));
		item.setContentClass(c.getLong(c
				.getColumnIndex("ct_cls")));
		item.setResponseText(c.getString(c
				.getColumnIndex("resp_txt")));
		item.setDeliveryTime(c.getLong(c
				.getColumnIndex("d_tm")));
		item.setDeliveryReport(c.getLong(c
				.getColumnIndex("d_rpt")));
		return item;
	}

	/**
	 * _id is not written; on insert SQLite picks the key, and on update the _id in the where
	 * clause selects the row.
	 */
	public static final ContentValues buildSpcPduValues(SpcPdu pdu) {
		ContentValues values = new ContentValues();
		values.put("thread_id", Long.valueOf(pdu.getThreadId()));
		values.put("date", Long.valueOf(pdu.getDate()));
		values.put("msg_box", Long.valueOf(pdu.getMessageBox()));
		values.put("read", Long.valueOf(pdu.getRead()));
		values.put("m_id", pdu.getMessageId());
		values.put("sub", pdu.getSubject());
		values.put("sub_cs",
				Long.valueOf(pdu.getSubjectCharset()));
		values.put("ct_t", pdu.getContentType());
		values.put("ct_l",
				pdu.getContentLocation());
		values.put("exp", Long.valueOf(pdu.getExpiry()));
		values.put("m_cls",
				pdu.getMessageClass());
		values.put("m_type", Long.valueOf(pdu.getMessageType()));
		values.put("v", Long.valueOf(pdu.getMmsVersion()));
		values.put("m_size", Long.valueOf(pdu.getMessageSize()));
		values.put("pri", Long.valueOf(pdu.getPriority()));
		values.put("rr", Long.valueOf(pdu.getReadReport()));
		values.put("rpt_a",
				Long.valueOf(pdu.getReportAllowed()));
		values.put("resp_st",
				Long.valueOf(pdu.getResponseStatus()));
		values.put("st", Long.valueOf(pdu.getStatus()));
		values.put("tr_id",
				pdu.getTransactionId());
		values.put("retr_txt",
				pdu.getRetrieveText());
		values.put("retr_txt_cs",
				Long.valueOf(pdu.getRetrieveTextCharset()));
		values.put("retr_st",
				Long.valueOf(pdu.getRetrieveStatus()));
		values.put("read_status", Long.valueOf(pdu.getReadStatus()));
		values.put("ct_cls",
				Long.valueOf(pdu.getContentClass()));
		values.put("resp_txt",
				pdu.getResponseText());
		values.put("d_tm",
				Long.valueOf(pdu.getDeliveryTime()));
		values.put("d_rpt",
				Long.valueOf(pdu.getDeliveryReport()));
		return values;
	}

	public static final SpcPart buildSpcPartItem(Cursor c) {
		SpcPart item = new SpcPart();
		item.setId(c.getLong(c.getColumnIndex("_id")));
		item.setMessageId(c.getLong(c
				.getColumnIndex("mid")));
		item.setSeq(c.getLong(c.getColumnIndex("seq")));
		item.setContentType(c.getString(c
				.getColumnIndex("ct")));
		item.setName(c.getString(c
				.getColumnIndex("name")));
		item.setCharset(c.getLong(c
				.getColumnIndex("chset")));
		item.setFileName(c.getString(c
				.getColumnIndex("fn")));
		item.setContentDisposition(c.getString(c
				.getColumnIndex("cd")));
		item.setContentId(c.getString(c
				.getColumnIndex("cid")));
		item.setContentLocation(c.getString(c
				.getColumnIndex("cl")));
		item.setStartContentType(c.getLong(c
				.getColumnIndex("ctt_s")));
		item.setTypeContentType(c.getString(c
				.getColumnIndex("ctt_t")));
		item.setData(c.getString(c
				.getColumnIndex("_data")));

		return item;
	}

	/**
	 * _data holds the attachment path that deleteMMSLog deletes from disk.
	 */
	public static final ContentValues buildSpcPartValues(SpcPart part) {
		ContentValues values = new ContentValues();
		values.put("mid", Long.valueOf(part.getMessageId()));
		values.put("seq", Long.valueOf(part.getSeq()));
		values.put("ct",
				part.getContentType());
		values.put("name", part.getName());
		values.put("chset", Long.valueOf(part.getCharset()));
		values.put("fn", part.getFileName());
		values.put("cd",
				part.getContentDisposition());
		values.put("cid", part.getContentId());
		values.put("cl",
				part.getContentLocation());
		values.put("ctt_s",
				Long.valueOf(part.getStartContentType()));
		values.put("ctt_t",
				part.getTypeContentType());
		values.put("_data", part.getData());
		return values;
	}

	/**
	 * Creates the schema on first open and rebuilds it on version change; used only by init.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// pdu and part below use INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may
			// reuse the id of a deleted highest row, unlike the other tables.
			db.execSQL("create table filters (_id INTEGER PRIMARY KEY AUTOINCREMENT,resource_id TEXT,resource_type INTEGER,action_type INTEGER,label_ID INTEGER,regex TEXT)");
			db.execSQL("create table lables (_id INTEGER PRIMARY KEY AUTOINCREMENT,label TEXT,type INTEGER)");
			db.execSQL("create table setting (_id INTEGER PRIMARY KEY AUTOINCREMENT,black_cnt INTEGER,conversation_cnt INTEGER,label_cnt INTEGER,filters_cnt INTEGER,pwz TEXT)");
			db.execSQL("create table log (_id INTEGER PRIMARY KEY AUTOINCREMENT,log_type INTEGER,resource_id TEXT,resource_type INTEGER,type INTEGER,content TEXT,datetime INTEGER,lable_ID INTEGER,mms_status INTEGER,pdu_id INTEGER)");
			db.execSQL("create table spc_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,popeleid INTEGER,phonenumber TEXT,name TEXT,status INTEGER,newstatus INTEGER)");
			
			db.execSQL("create table pdu (_id INTEGER PRIMARY KEY,"
					+ "thread_id INTEGER,"	
					+ "date INTEGER,"				
					+ "msg_box INTEGER,"
					+ "read INTEGER DEFAULT 0,"
					+ "m_id TEXT,"  
					+ "sub TEXT,"
					+ "sub_cs INTEGER,"
					+ "ct_t TEXT,"
					+ "ct_l TEXT," 
					+ "exp INTEGER,"
					+ "m_cls TEXT,"
					+ "m_type INTEGER,"
					+ "v INTEGER,"
					+ "m_size INTEGER,"
					+ "pri INTEGER,"
					+ "rr INTEGER,"				
					+ "rpt_a INTEGER,"
					+ "resp_st INTEGER,"		
					+ "st INTEGER,"				
					+ "tr_id TEXT,"				
					+ "retr_st INTEGER,"	
					+ "retr_txt TEXT,"	
					+ "retr_txt_cs INTEGER,"
					+ "read_status INTEGER,"	
					+ "ct_cls INTEGER,"			
					+ "resp_txt TEXT,"			
					+ "d_tm INTEGER,"			
					+ "d_rpt INTEGER"			
					+ ");");
			db.execSQL("create table part (_id INTEGER PRIMARY KEY,"
					+"mid INTEGER," 
					+"seq INTEGER DEFAULT 0," 
					+"ct TEXT," 
					+"name TEXT," 
					+"chset INTEGER," 
					+"fn TEXT," 
					+"cd TEXT," 
					+"cid TEXT," 
					+"cl TEXT," 
					+"ctt_s INTEGER," 
					+"ctt_t TEXT," 
					+"_data TEXT"
					+");");
			
			db.execSQL("create table faketodo (_id INTEGER PRIMARY KEY AUTOINCREMENT,subject TEXT,isFinished INTEGER)");

			// Seeds one setting row and two type 0 labels; type 0 labels cannot be removed by
			// deleteLable.
			db.execSQL("insert into setting (black_cnt,conversation_cnt,label_cnt,filters_cnt,pwz) values (0,0,0,0,\"pd\") ");
			db.execSQL("insert into lables(label,type) values (\"conversation\",\"0\"); ");
			db.execSQL("insert into lables(label,type) values (\"spam\",\"0\"); ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.e(TAG, "Upgrading database from version "
					+ oldVersion + " to " + newVersion
					+ ", which will integrade all old data");

			// Old rows are read before any table is dropped; moving readFromDB after the drops
			// would leave nothing to copy back.
			SpcDBUpgradeHelper dbupgrader = new SpcDBUpgradeHelper();
			dbupgrader.readFromDB(db);
			db.execSQL("DROP TABLE IF EXISTS filters");
			db.execSQL("DROP TABLE IF EXISTS lables");
			db.execSQL("DROP TABLE IF EXISTS setting");
			db.execSQL("DROP TABLE IF EXISTS log");
			db.execSQL("DROP TABLE IF EXISTS spc_contacts");
			db.execSQL("DROP TABLE IF EXISTS pdu");
			db.execSQL("DROP TABLE IF EXISTS part");
			db.execSQL("DROP TABLE IF EXISTS faketodo");
			// Recreating the tables also re-inserts the seed rows before the saved data is written
			// back.
			onCreate(db);
			dbupgrader.writeToDB(db);
		}
	}
}
