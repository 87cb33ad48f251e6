package com.galmera.spc.db;

/**
 * Spc Log Item.
 * 
 */
public class SpcLog {
	private long _id;
	private int _logType;
	/**
	 * Holds the phone number; getPhoneNumber and setPhoneNumber read and write this field. Starts
	 * as an empty string, not null.
	 */
	private String _resourceID="";
	private int _resourceType;
	private int _type;
	private String _content = "";
	private long _dateTime;
	private long _labelID;
	
	/**
	 * Defaults to 0, which is also what SpcDBUpgradeHelper sets for copied logs.
	 */
	private long _pduID;
	private int _mmsStatus;	
	
	/**
	 * Values for the logType field.
	 */
	public static final int LOG_TYPE_CALL = 0;
	public static final int LOG_TYPE_SMS = 1;
	public static final int LOG_TYPE_MMS = 2;

	/**
	 * Values for the type field. They overlap the logType values (INCOMING and CALL are both 0),
	 * so compare each only with its own field.
	 */
	public static final int LOG_TYPE_INCOMING = 0;
	public static final int LOG_TYPE_OUTGOING =1;
	public static final int LOG_TYPE_CALL_NOTRESPONSED = 2;
	public static final int LOG_TYPE_SMS_NOT_READ = 3;
	public static final int LOG_TYPE_CALL_NOT_READ = 4;	
	
	public static final int LOG_TYPE_SMS_SEND_SUCCESS = 5;
	public static final int LOG_TYPE_SMS_SEND_NOT_SUCCESS = 6;
	public static final int LOG_TYPE_SMS_SENDING = 7;

	
	/**
	 * Values for the MMS download status field.
	 */
	public static final int MMS_STAUS_DOWNLOADED = 0;
	public static final int MMS_STAUS_DOWNLOADING = 1;
	public static final int MMS_STAUS_UNDOWNLOAD = 2;
	
	/**
	 * default constructor
	 * 
	 */
	public SpcLog() {
		
	}

	public int getResourceType() {
		return _resourceType;
	}

	public void setResourceType(int _resourceType) {
		this._resourceType = _resourceType;
	}
	
	/**
	 * get id of this object
	 * 
	 * @return log item id
	 */
	public long getId() {
		return _id;
	}

	/**
	 * set id of this object
	 * 
	 * @param id
	 */
	public void setId(long id) {
		this._id = id;
	}

	/**
	 * get log type of this object
	 * 
	 * @return log item type
	 */
	public int getLogType() {
		return _logType;
	}
	/**
	 * set log type of this object;
	 * @param logType
	 */
	public void setLogType(int logType) {
		this._logType = logType;
	}

	
	/**
	 * get phone number of this object
	 * 
	 * @return phone number
	 */
	public String getPhoneNumber() {
		return _resourceID;
	}

	/**
	 * @param phoneNumber
	 *            the phone number to set
	 */
	public void setPhoneNumber(String phoneNumber) {
		_resourceID = phoneNumber;
	}

	/**
	 * get type of this object
	 * 
	 * @return log item type
	 */
	public int getType() {
		return _type;
	}

	/**
	 * set type of this object
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this._type = type;
	}

	/**
	 * get content
	 * 
	 * @return content
	 */
	public String getContent() {
		return _content;
	}

	/**
	 * set content
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		this._content = content;
	}

	public long getDateTime() {
		return _dateTime;
	}

	public void setDateTime(long dateTime) {
		this._dateTime = dateTime;
	}

	/**
	 * get lable id of this object
	 * 
	 * @return lable id
	 */
	public long getLabelID() {
		return _labelID;
	}

	/**
	 * set lable id of this object
	 * 
	 * @param labelID
	 */
	public void setLabelID(long labelID) {
		this._labelID = labelID;
	}
	
	public long getPduID(){
		return _pduID;
	}
	
	
	public void setPduID(long pduID){
		_pduID = pduID;
	}
	public int getMMSDownloadStatus(){
		return _mmsStatus;
	}
	
	public void setMMSDownloadStatus(int mmsStatus){
		_mmsStatus = mmsStatus;
	}
}
