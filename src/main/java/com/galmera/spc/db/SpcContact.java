/*
 * Holds one contact record with its row id, people id, number, name, a marking status and a
 * new-activity status, plus two queries that decode the new-activity value.
 */
package com.galmera.spc.db;

public class SpcContact {
	//几种短信或者电话的状态
	public static final int CONTACT_NEW_STATUS_NONEW = 0; //没有新的电话和短信	
	public static final int CONTACT_NEW_STATUS_NEWSMS = 1; //有新的短信
	public static final int CONTACT_NEW_STATUS_NEWCALL = 2; //有新的未接来电
	/**
	 * Value 3 combines the two cases above, so hasNewSms and hasNewCall both return true for it.
	 */
	public static final int CONTACT_NEW_STATUS_NEWALL = 3; //有新的短信和未接来电
	
	//标记联系人的三种状态
	public static final int CONTACT_STATUS_USER_BLOCKED = 0;
	public static final int CONTACT_STATUS_USER_CONVERSATION = 1;	
	public static final int CONTACT_STATUS_USER_CUSTOMIZED = 2;
	
	private long _id;
	private long _peopleid;
	/**
	 * Strings start empty rather than null, and a new contact starts blocked with no new activity,
	 * until a setter or the four-argument constructor assigns other values.
	 */
	private String _phoneNumber = "";
	private String _name = "";
	private int _status = CONTACT_STATUS_USER_BLOCKED;
	private int _newStatus = CONTACT_NEW_STATUS_NONEW;
	
	public SpcContact()
	{		
	}
	
	/**
	 * Leaves _id at 0 and the new status at CONTACT_NEW_STATUS_NONEW; the id is set afterwards, as
	 * SpcContactManager.addNumber does with the row id returned by the insert.
	 */
	public SpcContact(final String name,final String phoneNumber,int status,long peopleid)
	{
		_name = name;
		_phoneNumber = phoneNumber;
		_status = status;
		_peopleid = peopleid;
	}
	
	public long getPeopleID()
	{
		return _peopleid;
	}
	
	public void setPeopleID(long peopleID)
	{
		_peopleid = peopleID;
	}
	
	public long getId()
	{
		return _id;
	}
	
	public void setId(long id)
	{
		_id = id;
	}
	
	public String getPhoneNumber()
	{
		return _phoneNumber;
	}
	
	public void setPhoneNumber(final String phoneNumber)
	{
		_phoneNumber = phoneNumber;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public void setName(final String name)
	{
		_name = name;
	}
	
	public int getStatus()
	{
		return _status;
	}
	
	public void setStatus(int status)
	{
		_status = status;
	}
	
	public void setNewStatus(int newstatus)
	{
		_newStatus =  newstatus;
	}
	
	public int getNewStatus()
	{
		return _newStatus;
	}
	
	/**
	 * True for new status 1 or 3 and false for 0 or 2; hasNewCall below accepts 2 or 3.
	 */
	public boolean hasNewSms()
	{
		return ((_newStatus == CONTACT_NEW_STATUS_NEWSMS) ||
				(_newStatus == CONTACT_NEW_STATUS_NEWALL));
	}
	
	public boolean hasNewCall()
	{
		return ((_newStatus == CONTACT_NEW_STATUS_NEWALL) ||
				(_newStatus == CONTACT_NEW_STATUS_NEWCALL));
	}
	
	

}
