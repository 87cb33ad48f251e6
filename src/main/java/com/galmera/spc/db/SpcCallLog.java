/*
 * Represents a call entry on top of SpcLog: the constructors fill the inherited fields, and the
 * setters and queries below map call direction onto the inherited type value.
 */
package com.galmera.spc.db;

public class SpcCallLog extends SpcLog{
	
	public SpcCallLog()
	{
		setLogType(LOG_TYPE_CALL);
	}
	
	/**
	 * Copies the listed fields from the given log, so the copy keeps the source's id and log type
	 * instead of forcing LOG_TYPE_CALL.
	 */
	public SpcCallLog(SpcLog log)
	{
		setId(log.getId());
		setLogType(log.getLogType());
		setPhoneNumber(log.getPhoneNumber());
		setResourceType(log.getResourceType());
		setContent(log.getContent());
		setType(log.getType());
		setLabelID(log.getLabelID());
		setDateTime(log.getDateTime());
	}
	
	public SpcCallLog(String number,long datetime,long labelid,boolean isIncoming,boolean isNotAnswered)
	{
		setLogType(LOG_TYPE_CALL);
		setPhoneNumber(number);
		setDateTime(datetime);
		setLabelID(labelid);
		// Incoming takes precedence: with both flags true the type is LOG_TYPE_INCOMING and
		// isNotAnswered is ignored.
		if(isIncoming)
		{
			setType(LOG_TYPE_INCOMING);
		}
		else if(isNotAnswered)
		{
			setType(LOG_TYPE_CALL_NOTRESPONSED);
		}
		else
		{
			setType(LOG_TYPE_OUTGOING);
		}
	}
	
	public void setAsIncoming()
	{
		setType(LOG_TYPE_INCOMING);
	}
	
	public void setAsOutComing()
	{
		setType(LOG_TYPE_OUTGOING);
	}
	
	public void setAsNotAnswered()
	{
		setType(LOG_TYPE_CALL_NOT_READ);
	}
	
	public boolean isIncoming()
	{
		return LOG_TYPE_INCOMING == getType();
	}
	
	public boolean isOutComming()
	{
		return LOG_TYPE_OUTGOING == getType();
	}
	
	// Both type 2 and type 4 count as not answered
	public boolean isNotAnswered()
	{
		return LOG_TYPE_CALL_NOTRESPONSED==getType() || LOG_TYPE_CALL_NOT_READ==getType();
	}
}
