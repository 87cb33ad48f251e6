/*
 * Extends a log entry with a thread id and helpers that set or test the shared type field using
 * the SpcLog constants. Incoming messages are created unread; setAsRead and setAsIncoming both
 * store LOG_TYPE_INCOMING.
 */
package com.galmera.spc.db;

public class SpcSMSLog extends SpcLog{
	/**
	 * -1 stays in place for logs built by the no-argument or copying constructors, since only the
	 * long constructor assigns it.
	 */
	private long _threadID=-1;
	
	public SpcSMSLog(){
		setLogType(super.LOG_TYPE_SMS);
	}
	
	/**
	 * Copies every SpcLog field, log type included, so a call or MMS log keeps its type; the
	 * thread id stays -1.
	 */
	public SpcSMSLog(SpcLog log){
		setId(log.getId());
		setLogType(log.getLogType());
		setPhoneNumber(log.getPhoneNumber());
		setResourceType(log.getResourceType());
		setContent(log.getContent());
		setType(log.getType());
		setDateTime(log.getDateTime());
		setLabelID(log.getLabelID());
		setMMSDownloadStatus(log.getMMSDownloadStatus());
		setPduID(log.getPduID());
	}
	
	public SpcSMSLog(String phonenumber,long datetime,String content,long labelid,
			boolean isIncoming,long threadID,long id){
		// Delegates with isMMS false, so the log type becomes LOG_TYPE_SMS.
		this(phonenumber,datetime,content,labelid,isIncoming,threadID,id,false);
	}
	public SpcSMSLog(String phonenumber,long datetime,String content,long labelid,
			boolean isIncoming,long threadID,long id,boolean isMMS){
		super.setPhoneNumber(phonenumber);
		super.setDateTime(datetime);
		super.setContent(content);
		super.setLabelID(labelid);
		if(isMMS)
			super.setLogType(super.LOG_TYPE_MMS);
		else
			super.setLogType(super.LOG_TYPE_SMS);
		// Incoming gets LOG_TYPE_SMS_NOT_READ (3), not LOG_TYPE_INCOMING (0); outgoing gets
		// LOG_TYPE_OUTGOING (1).
		if(isIncoming){
			setAsUnRead();
		}
		else
			setAsOutgoing();
		_threadID = threadID;
		super.setId(id);
	}
	public boolean isMMS(){
		return super.LOG_TYPE_MMS == super.getLogType();
	}
	public long getThreadID(){
		return _threadID;
	}
	
	public void setAsIncoming(){
		super.setType(super.LOG_TYPE_INCOMING);
	}
	public void setAsOutgoing(){
		super.setType(super.LOG_TYPE_OUTGOING);
	}
	public void setAsUnRead(){
		super.setType(super.LOG_TYPE_SMS_NOT_READ);
	}
	public void setAsRead(){
		super.setType(super.LOG_TYPE_INCOMING);
	}
	public boolean isIncoming(){
		// True for types 0 and 3; because 0 is also the int default, a log whose type was never
		// set counts as incoming.
		return (super.getType() == super.LOG_TYPE_INCOMING||
			super.LOG_TYPE_SMS_NOT_READ==super.getType());
	}
	public boolean isOutgoing(){
		// True for types 1, 5, 6 and 7; types 2 and 4 are neither incoming nor outgoing.
		return (super.LOG_TYPE_OUTGOING ==super.getType() ||
				super.LOG_TYPE_SMS_SENDING == super.getType() ||
				super.LOG_TYPE_SMS_SEND_NOT_SUCCESS == super.getType() ||
				super.LOG_TYPE_SMS_SEND_SUCCESS == super.getType());
	}
	
	public void setAsSendSuccess(){
		super.setType(super.LOG_TYPE_SMS_SEND_SUCCESS);
	}
	public void setAsSendNotSuccess(){
		super.setType(super.LOG_TYPE_SMS_SEND_NOT_SUCCESS);
	}
	public void setAsSending(){
		super.setType(super.LOG_TYPE_SMS_SENDING);
	}
	public boolean isSendSuccess(){
		return super.LOG_TYPE_SMS_SEND_SUCCESS ==super.getType();
	}
	public boolean isUnRead(){
		return super.LOG_TYPE_SMS_NOT_READ==super.getType();
	}
}
