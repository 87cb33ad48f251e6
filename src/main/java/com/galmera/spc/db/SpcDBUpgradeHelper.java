/*
 * Copies rows from four tables (filters, type-1 rows of lables, spc_contacts, log) into in-memory
 * lists, then inserts them back in the order labels, filters, logs, contacts. While contacts are
 * read, each one's unread status is computed from the log table. Inserting labels must come first,
 * because it fills labelidmap with the row ids the new label rows receive, and the filter and log
 * inserts rewrite their label ids through that map. The lists and map live on the instance and are
 * never cleared, so each read call appends to what an earlier call collected.
 */
package com.galmera.spc.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Copies filters, labels, contacts and logs out of a database into memory, then inserts them back,
 * remapping label ids. Call readFromDB before writeToDB; writing with nothing read inserts nothing
 * but the fixed label mappings.
 */
public class SpcDBUpgradeHelper {
	protected List<Filter> filters = new LinkedList<Filter>();
	protected List<Label> labels = new LinkedList<Label>();
	protected List<SpcLog> logs = new LinkedList<SpcLog>();
	protected List<SpcContact> contacts = new LinkedList<SpcContact>();
	
	/**
	 * Old label id to new row id; filled by insertLabels and looked up by insertFilters and
	 * insertLogs, so it is empty until writeToDB or insertLabels runs.
	 */
	protected HashMap<Long,Long> labelidmap = new HashMap<Long, Long>();
	
	public void  readFromDB(SQLiteDatabase db){
		fetchFilters(db);
		fetchLabels(db);
		fetchContacts(db);
		fetchLogs(db);
	}

	/**
	 * Appends each row of filters, built by SpcDBHelper.buildFilterItem; the finally block closes
	 * the cursor even if building a row throws.
	 */
	public void fetchFilters(SQLiteDatabase db){
    	Cursor c = db.query("filters", null, null, null, null, null, null);
		try{
	    	int nCnt = c.getCount();
			if(nCnt > 0){
				while(c.moveToNext()){
					filters.add(SpcDBHelper.buildFilterItem(c));
				}
			}
		}finally{
	    	if(c!=null){
	    		c.close();
	    	}
		}

	}
	

	public void fetchLabels(SQLiteDatabase db){
    	// Only label rows with type=1 are copied, so a filter or log that points at another label
    	// resolves later only if that id is 0, 1 or 2.
    	Cursor c = db.query("lables", null, "type=1", null, null, null, null);
		try{
	    	int nCnt = c.getCount();
			if(nCnt > 0){
				while(c.moveToNext()){
					labels.add(SpcDBHelper.buildLableItem(c));
				}
			}
		}finally{
	    	if(c!=null){
	    		c.close();
	    	}
		}

	}
	
	/**
	 * Builds a log from the row by column name, mapping resource_id to the phone number. MMS
	 * download status and pdu id are not read from the row, so every copied log gets
	 * MMS_STAUS_UNDOWNLOAD and pdu id 0.
	 */
	public static final SpcLog buildSpcLogItem(Cursor c){
		SpcLog item = new SpcLog();
		item.setId(c.getLong(c.getColumnIndex("_id")));
		item.setLogType(c.getInt(c.getColumnIndex("log_type")));
		item.setPhoneNumber(c.getString(c.getColumnIndex("resource_id")));
		item.setResourceType(c.getInt(c.getColumnIndex("resource_type")));
		item.setType(c.getInt(c.getColumnIndex("type")));
		item.setContent(c.getString(c.getColumnIndex("content")));
		item.setDateTime(c.getLong(c.getColumnIndex("datetime")));
		item.setLabelID(c.getLong(c.getColumnIndex("lable_ID")));
		item.setMMSDownloadStatus(SpcLog.MMS_STAUS_UNDOWNLOAD);
		item.setPduID(0);
		
		return item;
	}
	
	public void fetchLogs(SQLiteDatabase db){
    	Cursor c = db.query("log", null, null, null, null, null, null);
		try{
	    	int nCnt = c.getCount();
			if(nCnt > 0){
				while(c.moveToNext()){
					logs.add(buildSpcLogItem(c));
				}
			}
		}finally{
	    	if(c!=null){
	    		c.close();
	    	}
		}
	}
	
	/**
	 * Reads the columns popeleid, phonenumber, name and status. The new status is left unset here
	 * because fetchContacts fills it in.
	 */
	public static final SpcContact buildSpcContactItem(Cursor c){
		SpcContact item = new SpcContact();
		item.setId(c.getLong(c.getColumnIndex("_id")));
		item.setPeopleID(c.getLong(c.getColumnIndex("popeleid")));
		item.setPhoneNumber(c.getString(c.getColumnIndex("phonenumber")));
		item.setName(c.getString(c.getColumnIndex("name")));
		item.setStatus(c.getInt(c.getColumnIndex("status")));		
		return item;
	}

	
	/**
	 * True when at least one log row has log_type LOG_TYPE_CALL, type LOG_TYPE_CALL_NOT_READ and
	 * this resource_id; the number is bound as an argument, not pasted into the SQL.
	 */
	public static final boolean isContactHasNewCallLog(SQLiteDatabase db,String cellphone){
    	Cursor c = null;
		try{
	    	c = db.query("log", null,
	    			"log_type=" + SpcLog.LOG_TYPE_CALL
	    			+" AND type="+SpcLog.LOG_TYPE_CALL_NOT_READ
	    			+" AND resource_id=?",new String[]{cellphone}, null, null, null);
			if(c.getCount() > 0)
				return true;
		}finally{
	    	if(c!=null){
	    		c.close();
	    	}			
		}
		return false;
	}
	
	/**
	 * Uses log_type != LOG_TYPE_CALL, so unread rows of both LOG_TYPE_SMS and LOG_TYPE_MMS count.
	 */
	public static final boolean isContactHasNewSMSLog(SQLiteDatabase db,String phonenumber){
    	Cursor c = null;
		try{
	    	c = db.query("log", null,
	    			"log_type!=" + SpcLog.LOG_TYPE_CALL
	    			+" AND type="+SpcLog.LOG_TYPE_SMS_NOT_READ
	    			+" AND resource_id=?",new String[]{phonenumber}, null, null, null);
			if(c.getCount() > 0)
				return true;
		}finally{
	    	if(c!=null){
	    		c.close();
	    	}			
		}
		return false;
	}
	
	public void fetchContacts(SQLiteDatabase db){
    	Cursor c = db.query("spc_contacts", null, null, null, null, null, null);
		try{
	    	int nCnt = c.getCount();
			if(nCnt > 0){
				while(c.moveToNext()){
					SpcContact item=(buildSpcContactItem(c));
					System.err.println(item.getPhoneNumber() + ","  + item.getName());
					// 2 = unread call log present, 1 = unread SMS present
					int newstatus = SpcContact.CONTACT_NEW_STATUS_NONEW;
					// Each contact costs two more queries on log; a contact with both unread calls
					// and unread messages ends with NONEW + NEWCALL + 1.
					if(isContactHasNewCallLog(db, item.getPhoneNumber()))
						newstatus+=SpcContact.CONTACT_NEW_STATUS_NEWCALL;
					if(isContactHasNewSMSLog(db, item.getPhoneNumber()))
						newstatus++;
					item.setNewStatus(newstatus);
					contacts.add(item);
				}
			}
		}finally{
	    	if(c!=null){
	    		c.close();
	    	}
		}
	}
	
	/**
	 * The filter and log inserts depend on labelidmap, which insertLabels fills, so insertLabels
	 * must stay first.
	 */
	public void writeToDB(SQLiteDatabase db){
		insertLabels(db);
		insertFilters(db);
		insertLogs(db);
		insertContacts(db);
	}
	
	public void insertLabels(SQLiteDatabase db){
		// built-in labels, and 0 for no label, keep their ids
		labelidmap.put(0L, 0L);
		labelidmap.put(1L, 1L);
		labelidmap.put(2L, 2L);
		// If a copied label's old id is 0, 1 or 2, its entry replaces the fixed mapping above; a
		// failed insert returns -1, and that value is stored as the new id.
		for(Iterator<Label> iter = labels.iterator(); iter.hasNext(); ){
			Label item = iter.next();
			ContentValues values = SpcDBHelper.buildLabelValues(item);
			long newid = db.insert("lables", null, values);
			labelidmap.put(Long.valueOf(item.getId()), Long.valueOf(newid));
		}
	}
	
	/**
	 * Each filter's label id is changed in place before insert; for example, if label 7 was
	 * reinserted as row 12, the filter is saved with 12.
	 */
	public void insertFilters(SQLiteDatabase db){
		for(Iterator<Filter> iter = filters.iterator(); iter.hasNext(); ){
			Filter item = iter.next();
			// Each filter's label id must be 0, 1, 2 or a copied label id; otherwise get returns
			// null and longValue throws NullPointerException.
			item.setLableId(labelidmap.get(Long.valueOf(item.getLableId())).longValue());
			ContentValues values = SpcDBHelper.buildFilterValues(item);
			db.insert("filters", null, values);
		}
	}
	public void insertLogs(SQLiteDatabase db){
		for(Iterator<SpcLog> iter = logs.iterator(); iter.hasNext(); ){
			SpcLog item = iter.next();
			// Same lookup as for filters: a log whose label id is not in labelidmap throws here,
			// and the logs after it are not inserted.
			item.setLabelID(labelidmap.get(Long.valueOf(item.getLabelID())).longValue());
			ContentValues values = SpcDBHelper.buildLogValues(item);
			db.insert("log", null, values);
		}
	}
	

	/**
	 * Contacts are inserted as read, including the new status computed in fetchContacts; no ids
	 * are remapped.
	 */
	public void insertContacts(SQLiteDatabase db){
		for(Iterator<SpcContact> iter = contacts.iterator(); iter.hasNext(); ){
			SpcContact item = iter.next();
			
			ContentValues values = SpcDBHelper.buildContactValues(item);
			db.insert("spc_contacts", null, values);
		}
	}
}
