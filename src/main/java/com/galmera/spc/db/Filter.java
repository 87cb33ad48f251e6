/*
 * Describes one filtering rule: what it targets (a resource type plus an identifier such as a
 * phone number), which actions apply as a bit mask, the label it belongs to, and an optional
 * comma-separated list of keywords or prefixes. The list is kept twice, as the raw string _regex
 * that is stored and as the set _regexList used for matching. extractRegexList rebuilds the set
 * from the string, and setRegx builds the string from a set. The matching methods read only the
 * set, so it must be filled before they are called.
 */
package com.galmera.spc.db;

import java.util.HashSet;
import java.util.Set;

public class Filter {
	/**
	 * Values of _resourceType; each is-...Filter method compares against one of them.
	 */
	public static final int RESOURCE_TYPE_UNKOWN_SOURCE = 0;
	public static final int RESOURCE_TYPE_CELLPHONE_NUMBER = 1;
	public static final int RESOURCE_TYPE_GROUP_ID = 2;
	public static final int RESOURCE_TYPE_SMS_KEYWORDS = 3;
	public static final int RESOURCE_TYPE_NUMBER_CONTAINS = 4;
	
	
	/**
	 * Action flags, combined as a bit mask in the action type.
	 */
	public static final int ACTION_TYPE_CALL_REJECT = 1<<0;
	public static final int ACTION_TYPE_CALL_MOVE   = 1<<1;
	public static final int ACTION_TYPE_CALL_CLEAR_SYSTEM_LOG = 1<<2;
	public static final int ACTION_TYPE_SMS_MOVE = 1<<3;
	public static final int ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG = 1<<4;
	public static final int ACTION_TYPE_SMS_CONTAINS = 1<<5;
	public static final int ACTION_TYPE_SMS_NOT_CONTAINS = 1<<6;


	private long _id;
	
	private String _resourceId="";
	private long  _resourceType;
	private long _actionType;
	private long _lableId;
	private String _regex = "";//split with ,
	private Set<String> _regexList ;
	
	
	/**
	 * True when any bit of the given mask is set. Example: with _actionType 9
	 * (CALL_REJECT|SMS_MOVE), isAction(8) gives 8, so true, and isAction(2) gives 0, so false.
	 */
	public boolean isAction(int action)
	{
		return (_actionType & action)!=0;
	}
	
	public void setRejectCall()
	{
		_actionType |= ACTION_TYPE_CALL_REJECT;
	}
	
	public void cleanRejectCall()
	{
		_actionType &= ~ACTION_TYPE_CALL_REJECT;
	}
	
	public void setMoveCall()
	{
		_actionType |= ACTION_TYPE_CALL_MOVE;
	}
	
	public boolean isRejectCall()
	{
		return isAction(ACTION_TYPE_CALL_REJECT);
	}
	
	
	public void setCleanSystemCallLog()
	{
		_actionType |= ACTION_TYPE_CALL_CLEAR_SYSTEM_LOG;
	}
	
	public boolean isCleanSystemCallLog()
	{
		return isAction(ACTION_TYPE_CALL_CLEAR_SYSTEM_LOG);
	}
	
	public void setMoveSMS()
	{
		_actionType |= ACTION_TYPE_SMS_MOVE;
	}
	
	public boolean isMoveSMS()
	{
		return isAction(ACTION_TYPE_SMS_MOVE);
	}
	
	public void setCleanSystemSMSLog()
	{
		_actionType |= ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG;
	}
	
	public boolean isCleanSystemSMSLog()
	{
		return isAction(ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG);
	}
	
	public boolean isSMSContains()
	{
		return isAction(ACTION_TYPE_SMS_CONTAINS);
	}
	
	public void setSMSContains()
	{
		_actionType |= ACTION_TYPE_SMS_CONTAINS;
	}
	
	public void setSMSNotContains()
	{
		_actionType |= ACTION_TYPE_SMS_NOT_CONTAINS;
	}
	
	public Filter()
	{
		
	}

	public Filter(long id, String resourceID, long resourceType,
			long actionType, long lableID,String regex) {
		_id = id;
		_resourceId = resourceID;
		_resourceType = resourceType;
		_actionType = actionType;
		_lableId = lableID;
		_regex = regex;
	}

	/**
	 * Copies field by field; the keyword set is shared by reference rather than copied, so a
	 * change to one filter's set shows in the other.
	 */
	public Filter(Filter filter) {
		_id = filter.getId();
		_resourceId = filter.getResourceId();
		_resourceType = filter.getResourceType();
		_actionType = filter.getActionType();
		_lableId = filter.getLableId();
		_regex = filter.getRegex();
		_regexList = filter.getRegexSet();
	}

	public String getResourceId() {
		return _resourceId;
	}

	public void setResourceId(String resourceID) {
		_resourceId = resourceID;
	}

	public long getResourceType() {
		return _resourceType;
	}

	public void setResourceType(long resourceType) {
		_resourceType = resourceType;
	}

	public long getActionType() {
		return _actionType;
	}

	public void setActionType(long actionType) {
		_actionType = actionType;
	}

	public long getLableId() {
		return _lableId;
	}

	public void setLableId(long lableID) {
		_lableId = lableID;
	}

	public String getRegex()
	{
		return _regex;
	}
	
	public void setRegex(String regex)
	{
		_regex = regex;
	}
	
	public void setRegexList(Set<String> regexlist)
	{
		_regexList = regexlist;
	}
	
	
	/**
	 * Writes every entry followed by a comma, so {a, b} becomes "a,b," or "b,a," depending on the
	 * set's iteration order; an empty set gives an empty string.
	 */
	public void setRegx(Set<String> regexlist)
	{
		_regexList = regexlist;
		String rex = "";
		for (String keyword:regexlist)
		{
			rex+=keyword;
			rex+=",";
		}
		_regex = rex;
	}
	
	/**
	 * Rebuilds the set from _regex. Empty entries (an empty string, or two commas in a row) are
	 * skipped, since an empty entry would match every message and number.
	 */
	public void extractRegexList()
	{
		if (_regexList ==null)
		{
			_regexList = new HashSet<String>();
		}
		_regexList.clear();
		// String.split drops trailing empty strings, so "a,b," yields just [a, b]; an empty entry
		// in the middle still comes through and is skipped below.
		String rexs[] = _regex.split(",");
		for (String reg:rexs)
		{
			if (reg.length() > 0)
			{
				_regexList.add(reg);
			}
		}
	}
	
	public Set<String> getRegexSet()
	{
		return _regexList;
	}
	
	public boolean isRexStartWith(String given)
	{
		// The set must have been filled by extractRegexList or a setter first, because it starts
		// as null. Returns true at the first entry that is a prefix of given.
		for (String reg:_regexList)
		{
			if (given.startsWith(reg))
			{
				return true;
			}
		}
		return false;
	}

	public boolean isRexContains(String given)
	{
		for (String reg:_regexList)
		{
			if (given.contains(reg))
			{
				return true;
			}
		}
		return false;
	}
	
	public long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}
	
	public boolean isNumberBasedFilter()
	{
		return _resourceType == RESOURCE_TYPE_CELLPHONE_NUMBER;
	}
	public boolean isUnkownSourceFilter()
	{
		return _resourceType == RESOURCE_TYPE_UNKOWN_SOURCE;
	}
	
	public boolean isSMSKeywordsFilter()
	{
		return _resourceType == RESOURCE_TYPE_SMS_KEYWORDS;
	}
	
	public boolean isNumberContains()
	{
		return _resourceType == RESOURCE_TYPE_NUMBER_CONTAINS;
	}
}
