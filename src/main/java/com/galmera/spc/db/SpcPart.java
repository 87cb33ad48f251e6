/*
 * Mutable holder for one content part's fields: own id, owning message id, sequence, content and
 * naming headers, charset and data, each with a plain getter and setter that neither checks nor
 * converts values.
 */
package com.galmera.spc.db;

public class SpcPart{
	private long _id;
	/**
	 * A numeric id, unlike the String message id kept by SpcPdu.
	 */
	private long _messageId;
	private long _seq;
	private String _contentType;
	private String _name;
	private long _charset;
	private String _fileName;
	private String _contentDisposition;
	private String _contentId;
	private String _contentLocation;
	/**
	 * Kept as a number, while typeContentType beside it is kept as text.
	 */
	private long _startContentType;
	private String _typeContentType;
	private String _data;
	
	/**
	 * Sets nothing, so string fields start null and numeric fields start 0 until their setters
	 * run.
	 */
	public SpcPart(){
	}
	
	public long getId(){
		return _id;
	}
	public void setId(long id){
		_id = id;
	}
	public long getMessageId(){
		return _messageId;
	}
	
	public void setMessageId(long messageId){
		_messageId = messageId;
	}
	public long getSeq(){
		return _seq;
	}
	public void setSeq(long seq){
		_seq = seq;
	}
	public String getContentType(){
		return _contentType;
	}
	public void setContentType(String contentType){
		_contentType = contentType;
	}
	public String getName(){
		return _name;
	}
	public void setName(String name){
		_name = name;
	}
	public long getCharset(){
		return _charset;
	}
	public void setCharset(long charset){
		_charset = charset;
	}
	public String getFileName(){
		return _fileName;
	}
	public void setFileName(String fileName){
		_fileName = fileName;
	}
	public String getContentDisposition(){
		return _contentDisposition;
	}
	public void setContentDisposition(String contentDisposition){
		_contentDisposition = contentDisposition;
	}
	public String getContentId(){
		return _contentId;
	}
	public void setContentId(String contentId){
		_contentId = contentId;
	}
	public String getContentLocation(){
		return _contentLocation;
	}
	public void setContentLocation(String contentLocation){
		_contentLocation = contentLocation;
	}
	public long getStartContentType(){
		return _startContentType;
	}
	public void setStartContentType(long startContentType){
		_startContentType = startContentType;
	}
	public String getTypeContentType(){
		return _typeContentType;
	}
	public void setTypeContentType(String typeContentType){
		_typeContentType = typeContentType;
	}
	public String getData(){
		return _data;
	}
	public void setData(String data){
		_data = data;
	}
	
}
