/*
 * Caches contacts from the database in a map keyed by FilterManager.generateNumberKey of each
 * phone number. Adds, renames and deletes go through SpcDBHelper before the map changes, so the
 * table and the map stay in step. The single shared instance is INSTANSE, and lookups find nothing
 * until initPeopleMap or resetPeopleMap has loaded the table.
 */
package com.galmera.spc.db;

import android.database.Cursor;

import com.galmera.logger.LoggerFactory;

import java.util.HashMap;

public class SpcContactManager {	
	private HashMap<String,SpcContact> _peopleMap;
	public static SpcContactManager INSTANSE = new SpcContactManager();
	private SpcContactManager()
	{
		_peopleMap = new HashMap<String,SpcContact>();
	}
	
	public void initPeopleMap()
	{
		resetPeopleMap();
	}
	
	/**
	 * Puts each row into the existing map without clearing it, so a row whose key is already
	 * present replaces that entry; the cursor is closed in finally even if reading throws.
	 */
	public void resetPeopleMap()
	{
		Cursor c = null;
		try
		{
			c = SpcDBHelper.fetchSpcContactCursor();
			while(c.moveToNext())
			{
				SpcContact sc = SpcDBHelper.buildSpcContactItem(c);
				_peopleMap.put(FilterManager.generateNumberKey(sc.getPhoneNumber()),sc);
			}
		}
		finally
		{
			if(null != c)
			{
				c.close();
			}
		}
	}
	
	public String getNameByNumber(String phoneNumber)
	{
		SpcContact sc = _peopleMap.get(FilterManager.generateNumberKey(phoneNumber));
		if(sc != null)
		{
			return sc.getName();
		}
		return null;
	}
	
	public SpcContact getContactByNumber(String phoneNumber)
	{
		SpcContact sc = _peopleMap.get(FilterManager.generateNumberKey(phoneNumber));
		if(sc != null)
		{
			return sc;
		}
		return null;
	}
	
	public boolean isNumberExist(String phoneNumber)
	{
		return _peopleMap.containsKey(FilterManager.generateNumberKey(phoneNumber));
	}
	
	public void addNumber(final String name,final String phoneNumber,int status,long peopleid)
	{
		SpcContact sc = new SpcContact();
		sc.setName(name);
		sc.setPeopleID(peopleid);
		sc.setPhoneNumber(phoneNumber);
		sc.setStatus(status);
		
		// Deletes the stored row for an existing key before inserting, so the table and the map
		// keep one contact per key; the log message records the replaced id.
		if(this.isNumberExist(phoneNumber))
		{
			SpcContact older = _peopleMap.get(FilterManager.generateNumberKey(phoneNumber));
			SpcDBHelper.deleteSpcContact(older.getId());
			LoggerFactory.logger.info(SpcContactManager.class,"add number " + phoneNumber + " older id:" + older.getId() + " " + older.getPhoneNumber());
		}
		
		long id = SpcDBHelper.addSpcContact(sc);
		sc.setId(id);
		_peopleMap.put(FilterManager.generateNumberKey(phoneNumber), sc);
	}
	
	public void addNumber(final SpcContact sc)
	{
		addNumber(sc.getName(), sc.getPhoneNumber(), sc.getStatus(), sc.getPeopleID());
	}
	
	/**
	 * Numbers with no cached entry are ignored, and nothing is written.
	 */
	public void updateNameByNumber(final String phoneNumber,final String name)
	{
		if(this.isNumberExist(phoneNumber))
		{
			SpcContact sc = _peopleMap.get(FilterManager.generateNumberKey(phoneNumber));
			sc.setName(name);
			SpcDBHelper.updateSpcContactByNumber(sc);
			
			_peopleMap.put(FilterManager.generateNumberKey(phoneNumber), sc);
		}
	}
	
	public void deleteNumber(final String number)
	{
		SpcDBHelper.deleteSpcContactByNumber(number);
		_peopleMap.remove(FilterManager.generateNumberKey(number));
	}
}
