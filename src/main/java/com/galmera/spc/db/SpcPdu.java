/*
 * Mutable holder for one message record's header fields: ids, thread, dates, box, read flag,
 * subject, content type and location, class, type, version, size, priority, report flags,
 * statuses, transaction id, retrieve text and delivery data. Every field has one getter and one
 * setter that store the value as given, with no range checks or conversions. Flags and codes are
 * kept as long rather than boolean or enum, so any number passes through unchanged. Nothing in the
 * class relates fields to each other, so callers keep them consistent.
 */
package com.galmera.spc.db;

public class SpcPdu{
	
	/**
	 * Numeric row id, kept apart from the String message id below.
	 */
	private long _id;
	private long _threadId;
	private long _date;
	private long _messageBox;
	/**
	 * A plain long, not a boolean, so any value can be stored and read back.
	 */
	private long _read;
	/**
	 * Text identifier, separate from the numeric _id; it stays null until set.
	 */
	private String _messageId;
	private String _subject;
	/**
	 * Kept as a number next to the subject text it goes with; the class does not link or check the
	 * two.
	 */
	private long _subjectCharset;
	private String _contentType;
	private String _contentLocation;
	/**
	 * No unit or reference point is fixed here; the value is stored exactly as passed.
	 */
	private long _expiry;
	private String _messageClass;
	private long _messageType;
	private long _mmsVersion;
	private long _messageSize;
	private long _priority;
	private long _readReport;
	private long _reportAllowed;
	/**
	 * Response, general, retrieve and read statuses are four separate fields, so setting one
	 * leaves the others as they were.
	 */
	private long _responseStatus;
	private long _status;
	private String _transactionId;
	private long _retrieveStatus;
	private String _retrieveText;
	/**
	 * Paired with the retrieve text but not checked against it.
	 */
	private long _retrieveTextCharset;
	private long _readStatus;
	private long _contentClass;
	private String _responseText;
	private long _deliveryTime;
	private long _deliveryReport;
	
	/**
	 * Assigns nothing, so strings start null and numbers start 0.
	 */
	public SpcPdu(){
	}
	
	public long getId(){
		return _id;
	}
	public void setId(long id){
		_id = id;
	}
	public long getThreadId(){
		return _threadId;
	}
	public void setThreadId(long threadId){
		_threadId = threadId;
	}
	public long getDate(){
		return _date;
	}
	public void setDate(long date){
		_date = date;
	}
	public long getMessageBox(){
		return _messageBox;
	}
	public void setMessageBox(long messageBox){
		_messageBox = messageBox;
	}
	public long getRead(){
		return _read;
	}
	public void setRead(long read){
		_read = read;
	}
	/**
	 * May return null when setMessageId was never called.
	 */
	public String getMessageId(){
		return _messageId;
	}
	public void setMessageId(String messageId){
		_messageId = messageId;
	}
	public String getSubject(){
		return _subject;
	}
	public void setSubject(String subject){
		_subject = subject;
	}
	public long getSubjectCharset(){
		return _subjectCharset;
	}
	public void setSubjectCharset(long subjectCharset){
		_subjectCharset = subjectCharset;
	}
	public String getContentType(){
		return _contentType;
	}
	public void setContentType(String contentType){
		_contentType = contentType;
	}
	public String getContentLocation(){
		return _contentLocation;
	}
	public void setContentLocation(String contentLocation){
		_contentLocation = contentLocation;
	}
	public long getExpiry(){
		return _expiry;
	}
	public void setExpiry(long expiry){
		_expiry = expiry;
	}
	public String getMessageClass(){
		return _messageClass;
	}
	public void setMessageClass(String messageClass){
		_messageClass = messageClass;
	}
	public long getMessageType(){
		return _messageType;
	}
	public void setMessageType(long messageType){
		_messageType = messageType;
	}
	public long getMmsVersion(){
		return _mmsVersion;
	}
	public void setMmsVersion(long mmsVersion){
		_mmsVersion = mmsVersion;
	}
	public long getMessageSize(){
		return _messageSize;
	}
	public void setMessageSize(long messageSize){
		_messageSize = messageSize;
	}
	public long getPriority(){
		return _priority;
	}
	public void setPriority(long priority){
		_priority = priority;
	}
	public long getReadReport(){
		return _readReport;
	}
	public void setReadReport(long readReport){
		_readReport = readReport;
	}
	public long getReportAllowed(){
		return _reportAllowed;
	}
	public void setReportAllowed(long reportAllowed){
		_reportAllowed = reportAllowed;
	}
	public long getResponseStatus(){
		return _responseStatus;
	}
	public void setResponseStatus(long responseStatus){
		_responseStatus = responseStatus;
	}
	public long getStatus(){
		return _status;
	}
	public void setStatus(long status){
		_status = status;
	}
	public String getTransactionId(){
		return _transactionId;
	}
	public void setTransactionId(String transactionId){
		_transactionId = transactionId;
	}
	public long getRetrieveStatus(){
		return _retrieveStatus;
	}
	public void setRetrieveStatus(long retrieveStatus){
		_retrieveStatus = retrieveStatus;
	}
	public String getRetrieveText(){
		return _retrieveText;
	}
	public void setRetrieveText(String retrieveText){
		_retrieveText = retrieveText;
	}
	public long getRetrieveTextCharset(){
		return _retrieveTextCharset;
	}
	public void setRetrieveTextCharset(long retrieveTextCharset){
		_retrieveTextCharset = retrieveTextCharset;
	}
	public long getReadStatus(){
		return _readStatus;
	}
	public void setReadStatus(long readStatus){
		_readStatus = readStatus;
	}
	public long getContentClass(){
		return _contentClass;
	}
	public void setContentClass(long contentClass){
		_contentClass = contentClass;
	}
	public String getResponseText(){
		return _responseText;
	}
	public void setResponseText(String responseText){
		_responseText = responseText;
	}	
	/**
	 * Returns the stored long unchanged, 0 if never set.
	 */
	public long getDeliveryTime(){
		return _deliveryTime;
	}

	public void setDeliveryTime(long deliveryTime){
		_deliveryTime = deliveryTime;
	}
	public long getDeliveryReport(){
		return _deliveryReport;
	}

	public void setDeliveryReport(long deliveryReport){
		_deliveryReport = deliveryReport;
	}
}
