package com.galmera.spc.db;

public class SpcCallLog extends SpcLog{
	
	public SpcCallLog()
	{
		setLogType(0);
	}
	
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
		setLogType(0);
		setPhoneNumber(number);
		setDateTime(datetime);
		setLabelID(labelid);
		// Incoming takes precedence, so an incoming call flagged not answered is still type 0.
		// This constructor writes 2 for not answered, while setAsNotAnswered writes 4.
		if(isIncoming)
		{
			setType(0);
		}
		else if(isNotAnswered)
		{
			setType(2);
		}
		else
		{
			setType(1);
		}
	}
	
	public void setAsIncoming()
	{
		setType(0);
	}
	
	public void setAsOutComing()
	{
		setType(1);
	}
	
	public void setAsNotAnswered()
	{
		setType(4);
	}
	
	public boolean isIncoming()
	{
		return 0 == getType();
	}
	
	public boolean isOutComming()
	{
		return 1 == getType();
	}
	
	// Both type 2 and type 4 count as not answered
	public boolean isNotAnswered()
	{
		return 2==getType() || 4==getType();
	}
}
