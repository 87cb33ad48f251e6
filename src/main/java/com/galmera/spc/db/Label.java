/*
 * Holds one label record with a database id, display text and a numeric type. FilterManager takes
 * its conversation and spam label ids from NON_DEFAULT_LABEL.
 */
package com.galmera.spc.db;

public class Label {
	public static final long DEFAULT_LABEL = 0;
	public static final long NON_DEFAULT_LABEL =1;
	
	   private  long _id;
	   private  String _label="";
	   private  long _type;
	
	public Label()
	{
		
	}
	
	public Label(long id,String label,long type)
	{
		_id = id;
		_label = label;
		_type = type;
	}
	
		
	public long getId() {
		return _id;
	}
	public void setId(long id) {
		_id = id;
	}
	public String getLabel() {
		return _label;
	}
	public void setLabel(String lable) {
		_label = lable;
	}
	public long getType() {
		return _type;
	}
	public void setType(long type) {
		_type = type;
	}
	
}
