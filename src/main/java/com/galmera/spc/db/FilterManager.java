/*
 * Keeps the in-memory copy of all filter rules and keeps it in step with the database through
 * SpcDBHelper. init loads every stored filter: number rules go into a map keyed by the last eight
 * characters of the number, while the unknown-source, SMS-keyword and number-prefix rules each
 * take a single slot. The set and add methods write to the database first and then update the
 * cache. The generate methods only build Filter objects with the right action bits and label;
 * nothing is stored until one is passed to an add or set method.
 */
package com.galmera.spc.db;

import android.database.Cursor;

import com.galmera.logger.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FilterManager {
	/**
	 * Count of trailing characters used as the map key, so a number written with or without a
	 * country prefix lands on the same entry.
	 */
	public static final int NUMBER_LENGTH = 8;
	public static FilterManager INSTANSE = new FilterManager();
	/**
	 * Takes the last NUMBER_LENGTH characters, the whole string if it is shorter, and "" for null.
	 * Example: "13900001234" and "+8613900001234" both give "00001234", while "911" stays "911".
	 * Numbers that share their last eight characters share a key, and the later put replaces the
	 * earlier filter.
	 */
	public static String generateNumberKey(String cellphone)
	{
		String key = "";
		
		if (cellphone != null)
		{
			int numberLength = FilterManager.NUMBER_LENGTH;
			if (cellphone.length()<numberLength)
			{
				numberLength = cellphone.length();
			}
			key = cellphone.substring(cellphone.length()-numberLength);
		}
		return key;
	}
	
	//keyed by the last NUMBER_LENGTH digits of the cellphone
	private HashMap<String,Filter> _cellphoneFilters = new HashMap<String,Filter>();
	private Filter _unknownSource = null;
	private Filter _smsKeywords = null;
	private Filter _numberContains = null;
	
	/**
	 * The conversation label is NON_DEFAULT_LABEL (1) and the spam label is the one after it (2);
	 * blacklist and conversation filters take these as their label ids.
	 */
	private long _conversatinLabel = Label.NON_DEFAULT_LABEL;	
	private long _spamLabel = Label.NON_DEFAULT_LABEL+1;
	private FilterManager()
	{
		
	}
	
	/**
	 * SpcDBHelper.init must have run first. A later row of a single-slot type replaces an earlier
	 * one. Keyword and prefix filters get their sets built here because the matching methods need
	 * them. The cursor is closed in finally even if building an item throws.
	 */
	public void init()
	{
		 Cursor c = null;
		 try
		 {
			 c = SpcDBHelper.fetchFiltersCursor();
			 while (c.moveToNext())
			 {
				Filter f = SpcDBHelper.buildFilterItem(c);
				switch ((int)f.getResourceType())
				{
				case Filter.RESOURCE_TYPE_CELLPHONE_NUMBER:
					_cellphoneFilters.put(generateNumberKey(f.getResourceId()), f);					
					break;
				case Filter.RESOURCE_TYPE_NUMBER_CONTAINS:
					_numberContains = f;
					_numberContains.extractRegexList();
					break;
				case Filter.RESOURCE_TYPE_SMS_KEYWORDS:
					_smsKeywords = f;
					_smsKeywords.extractRegexList();
					break;
				case Filter.RESOURCE_TYPE_UNKOWN_SOURCE:
					_unknownSource = f;
				default:					
				}				 
			 }
		 }
		 finally
		 {
			 if (c != null)
			 {
				 c.close();
			 }
		 }
	}
	
	public Filter getFilterByPhoneNumber(String phonenumber)
	{
		return _cellphoneFilters.get(generateNumberKey(phonenumber));	
	}
	
	
	public Filter getSMSKeywords()
	{
		return _smsKeywords;
	}
	
	/**
	 * A filter with the same id counts as an edit: the row is updated and the new object replaces
	 * the cached one. Otherwise the current filter's logged entries and its row are deleted, and a
	 * non-null new filter is inserted and given the database id, so passing null removes the rule.
	 * The other two single-slot setters follow the same steps.
	 */
	public void setSMSKeywords(Filter smskeywords)
	{
		if (_smsKeywords != null)
		{
			if (smskeywords != null && smskeywords.getId() == _smsKeywords.getId())
			{				SpcDBHelper.updateFilter(smskeywords);
				_smsKeywords = smskeywords;
				return;
			}
			SpcDBHelper.deleteSMSKeywordsLog(); 
			SpcDBHelper.deleteFilter(_smsKeywords.getId());
		}
		
		if (smskeywords!= null)
		{
			long id = SpcDBHelper.addFilter(smskeywords);
			smskeywords.setId(id);
		}
		_smsKeywords = smskeywords;
	}
	
	
	public Filter getNumberContains()
	{
		return _numberContains;
	}
	
	public void setNumberContains(Filter numbercontains)
	{
		if (_numberContains != null)
		{
			if (numbercontains != null && numbercontains.getId() == _numberContains.getId())
			{
				SpcDBHelper.updateFilter(numbercontains);
				_numberContains = numbercontains;
				return;
			}
			
			SpcDBHelper.deleteNumberIncludeLog();
			SpcDBHelper.deleteFilter(_numberContains.getId());
		}
		
		if (numbercontains != null)
		{
			long id = SpcDBHelper.addFilter(numbercontains);
			numbercontains.setId(id);
		}
		_numberContains = numbercontains;
	}
	
	
	public Filter getUnkownSource()
	{
		return _unknownSource;
	}
	
	public void setUnkownSource(Filter unknowsource)
	{
		if (_unknownSource != null)
		{
			if (unknowsource != null && unknowsource.getId() == _unknownSource.getId())
			{
				SpcDBHelper.updateFilter(unknowsource);
				_unknownSource = unknowsource;
				return;
			}
			
			SpcDBHelper.deleteUnknownSourceLog();
			SpcDBHelper.deleteFilter(_unknownSource.getId());
		}
		if (unknowsource != null)
		{
			long id = SpcDBHelper.addFilter(unknowsource);
			unknowsource.setId(id);
		}
		_unknownSource = unknowsource;
	}
	
	/**
	 * Works on a copy, which still shares the caller's keyword set. The existing rule is found by
	 * the new number's key; a matching id updates it in place. Otherwise the old rule's logs and
	 * row are removed before the insert, so one key never maps to two rows.
	 */
	public void addNumberBasedFilter(Filter newfilter)
	{
		Filter filter = new Filter(newfilter);
		
		Filter old = getFilterByPhoneNumber(filter.getResourceId());
		
		if (old!= null)
		{
			if (old.getId() == filter.getId())
			{
				SpcDBHelper.updateFilter(filter);
				LoggerFactory.logger.info(FilterManager.class, "update number " + filter.getResourceId());
				_cellphoneFilters.put(generateNumberKey(filter.getResourceId()),filter);
				return;
			}else
			{
				// Deleted by the old filter's stored number, which may be written differently from
				// the new one yet share its key.
				SpcDBHelper.deleteSpcLogByNumber(old.getResourceId());
				SpcDBHelper.deleteFilter(old.getResourceId());
			}			
		}
		
		long id = SpcDBHelper.addFilter(filter);
		filter.setId(id);
		LoggerFactory.logger.info(FilterManager.class, "add number " + filter.getResourceId());
		_cellphoneFilters.put(generateNumberKey(filter.getResourceId()),filter);
	}

	public boolean isNumberBasedFilterExist(String number)
	{
		return (getFilterByPhoneNumber(number)!=null);
	}
		
	public void addBlackList(String cellphone,boolean isBlockCall,boolean isBLockSMS)
	{
		Filter filter = generateBlackListFilter(cellphone, isBlockCall, isBLockSMS);
		addNumberBasedFilter(filter);
	}
	
	/**
	 * Blocking calls sets the reject, move and clear-call-log bits (1|2|4 = 7); blocking SMS adds
	 * move and clear-SMS-log (8|16 = 24), so both together give 31 and neither gives 0, always
	 * under the spam label.
	 */
	public Filter generateBlackListFilter(String cellphone,boolean isBlockCall,boolean isBLockSMS)
	{
		int actionType = 0;
		if (isBlockCall)
		{
			actionType = Filter.ACTION_TYPE_CALL_REJECT | Filter.ACTION_TYPE_CALL_MOVE | Filter.ACTION_TYPE_CALL_CLEAR_SYSTEM_LOG;
		}
		
		if (isBLockSMS)
		{
			actionType |= (Filter.ACTION_TYPE_SMS_MOVE | Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG);
		}
		Filter filter = new Filter();
		filter.setLableId(_spamLabel);
		filter.setActionType(actionType);
		filter.setResourceId(cellphone);
		filter.setResourceType(Filter.RESOURCE_TYPE_CELLPHONE_NUMBER);
		return filter;
	}
	
	/**
	 * Like the blacklist filter but with no reject bit: calls give 2|4 = 6, SMS give 24, and both
	 * give 30, under the conversation label.
	 */
	public Filter generateConversationFiltet(String cellphone,boolean isCall,boolean isSMS)
	{
		int actionType = 0;
		if (isCall)
		{
			actionType = Filter.ACTION_TYPE_CALL_MOVE | Filter.ACTION_TYPE_CALL_CLEAR_SYSTEM_LOG;
		}
		
		if (isSMS)
		{
			actionType |= (Filter.ACTION_TYPE_SMS_MOVE | Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG);
		}
		Filter filter = new Filter();
		filter.setLableId(_conversatinLabel);
		filter.setActionType(actionType);
		filter.setResourceId(cellphone);
		filter.setResourceType(Filter.RESOURCE_TYPE_CELLPHONE_NUMBER);
		return filter;
	}
	
	public void addConversation(String cellphone,boolean isCall,boolean isSMS)
	{	
		Filter filter = generateConversationFiltet(cellphone,isCall,isSMS);
		addNumberBasedFilter(filter);
	}
	
	/**
	 * When a rule exists, its row and logs are removed using its stored number rather than the
	 * argument, which may differ in prefix but share the key. Without a rule, logs can still be
	 * cleared by the given number.
	 */
	public void removeFilter(String cellphone,boolean clearLog)
	{
		Filter filter = this.getFilterByPhoneNumber(cellphone);
		
		LoggerFactory.logger.info(FilterManager.class, "delete number " + cellphone);
	    if (filter != null)
	    {
	    	SpcDBHelper.deleteFilter(filter.getResourceId());
	    	_cellphoneFilters.remove(generateNumberKey(filter.getResourceId()));
	    	if (clearLog)
	    	{
	    		SpcDBHelper.deleteSpcLogByNumber(filter.getResourceId());
	    	}
	    }else
	    {
	    	if (clearLog)
	    	{
	    		SpcDBHelper.deleteSpcLogByNumber(cellphone);
	    	}
	    }
	}
	
	/**
	 * Clear-log bits are added only for the kinds being blocked. Example: isBlockCall false,
	 * isBlockSMS true and isClearSystemLog true give 8|16 = 24, with no call-log bit.
	 */
	public Filter generateBlockSomeoneFilter(String number,long labelId,boolean isBlockCall,boolean isBlockSMS,boolean isClearSystemLog)
	{
		int actionType = 0;
		if (isBlockCall)
		{
			actionType = Filter.ACTION_TYPE_CALL_REJECT | Filter.ACTION_TYPE_CALL_MOVE;
		}
		
		if (isBlockSMS)
		{
			actionType |= Filter.ACTION_TYPE_SMS_MOVE;
		}
		
		if (isClearSystemLog)
		{
			if (isBlockCall)
			{
			  actionType |= Filter.ACTION_TYPE_CALL_CLEAR_SYSTEM_LOG;
			}
			
			if (isBlockSMS)
			{
			  actionType |= Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG;
			}
		}
		Filter filter = new Filter();
		filter.setLableId(labelId);
		filter.setResourceType(Filter.RESOURCE_TYPE_CELLPHONE_NUMBER);
		filter.setResourceId(number);
		
		filter.setActionType(actionType);
		return filter;
	}
	
	/**
	 * SMS_CONTAINS is set whatever the other flags are. Both the string and the set are filled, so
	 * the result can match at once without extractRegexList.
	 */
	public Filter generateSMSkeywords(long labelID,boolean isblockSMS,boolean isClearSystemLog,Set<String> keywords)
	{
		int actionType = Filter.ACTION_TYPE_SMS_CONTAINS;
		if (isblockSMS)
		{
			actionType |= Filter.ACTION_TYPE_SMS_MOVE;
		}
		
		if (isClearSystemLog)
		{
			actionType |= Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG;
		}
		Filter filter = new Filter();
		filter.setLableId(labelID);
		filter.setResourceType(Filter.RESOURCE_TYPE_SMS_KEYWORDS);
		filter.setActionType(actionType);
		String rex = "";
		for (String keyword:keywords)
		{
			rex+=keyword;
			rex+=",";
		}
		filter.setRegex(rex);
		filter.setRegexList(keywords);
		return filter;		
	}
	
	/**
	 * Stores the given prefixes under RESOURCE_TYPE_NUMBER_CONTAINS; the action bits follow the
	 * same rules as generateBlockSomeoneFilter.
	 */
	public Filter generateNumberStartWith(long labelID,boolean isBlockCall,boolean isBlockSMS,boolean isClearSystemlog,Set<String> starts)
	{
		int actionType = 0;
		if (isBlockCall)
		{
			actionType = Filter.ACTION_TYPE_CALL_REJECT | Filter.ACTION_TYPE_CALL_MOVE;
		}
		
		if (isBlockSMS)
		{
			actionType |= Filter.ACTION_TYPE_SMS_MOVE;
		}
		
		if (isClearSystemlog)
		{
			if (isBlockCall)
			{
			  actionType |= Filter.ACTION_TYPE_CALL_CLEAR_SYSTEM_LOG;
			}
			
			if (isBlockSMS)
			{
			  actionType |= Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG;
			}
		}
		Filter filter = new Filter();
		filter.setLableId(labelID);
		filter.setResourceType(Filter.RESOURCE_TYPE_NUMBER_CONTAINS);
		filter.setActionType(actionType);
		String rex = "";
		for (String start:starts)
		{
			rex+=start;
			rex +=",";
		}
		filter.setRegex(rex);
		filter.setRegexList(starts);
		return filter;	
	}
	
	public Filter generateBlockUnknownSourceFilter(long labelID,boolean isBlockCall,boolean isBlockSMS,boolean isClearSystemlog)
	{
		int actionType = 0;
		if (isBlockCall)
		{
			actionType = Filter.ACTION_TYPE_CALL_REJECT | Filter.ACTION_TYPE_CALL_MOVE;
		}
		
		if (isBlockSMS)
		{
			actionType |= Filter.ACTION_TYPE_SMS_MOVE;
		}
		
		if (isClearSystemlog)
		{
			if (isBlockCall)
			{
			  actionType |= Filter.ACTION_TYPE_CALL_CLEAR_SYSTEM_LOG;
			}
			
			if (isBlockSMS)
			{
			  actionType |= Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG;
			}
		}
		Filter filter = new Filter();
		filter.setLableId(labelID);
		filter.setResourceType(Filter.RESOURCE_TYPE_UNKOWN_SOURCE);
		filter.setActionType(actionType);
		return filter;		
	}
	
	/**
	 * Same as the block variant without the reject bit: moving calls sets bit 2 and moving SMS
	 * sets bit 8, plus the matching clear-log bits when requested.
	 */
	public Filter generateMoveSomeoneFilter(String number,long labelId,boolean isMoveCall,boolean isMoveSMS,boolean isClearSystemLog)
	{
		int actionType = 0;
		if (isMoveCall)
		{
			actionType = Filter.ACTION_TYPE_CALL_MOVE;
		}
		
		if (isMoveSMS)
		{
			actionType |= Filter.ACTION_TYPE_SMS_MOVE;
		}
		
		if (isClearSystemLog)
		{
			if (isMoveCall)
			{
			  actionType |= Filter.ACTION_TYPE_CALL_CLEAR_SYSTEM_LOG;
			}
			
			if (isMoveSMS)
			{
			  actionType |= Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG;
			}
		}
		Filter filter = new Filter();
		filter.setLableId(labelId);
		filter.setResourceType(Filter.RESOURCE_TYPE_CELLPHONE_NUMBER);
		filter.setResourceId(number);
		filter.setActionType(actionType);
		return filter;
	}
	
	public Filter generateMoveUnkownSourceFilter(long labelID,boolean isMoveCall,boolean isMoveSMS,boolean isClearSystemLog)
	{
		int actionType = 0;
		if (isMoveCall)
		{
			actionType = Filter.ACTION_TYPE_CALL_MOVE;
		}
		
		if (isMoveSMS)
		{
			actionType |= Filter.ACTION_TYPE_SMS_MOVE;
		}
		
		if (isClearSystemLog)
		{
			if (isMoveCall)
			{
			  actionType |= Filter.ACTION_TYPE_CALL_CLEAR_SYSTEM_LOG;
			}
			
			if (isMoveSMS)
			{
			  actionType |= Filter.ACTION_TYPE_SMS_CLEAR_SYSTEM_LOG;
			}
		}
		
		Filter filter = new Filter();
		filter.setLableId(labelID);
		filter.setResourceType(Filter.RESOURCE_TYPE_UNKOWN_SOURCE);
		filter.setActionType(actionType);
		return filter;
	}
	
	
	//return all the cellphone number that related to that label
	public List<String> deleteLabelWithRelevantData(long labelID)
	{
		// Logs go first, then each single-slot filter with this label is deleted and its slot
		// emptied. Number filters are found through the database rather than the cache; each is
		// deleted from both and its number collected. The label row is deleted last.
		clearLogOfLabel(labelID);
		if (_unknownSource!= null && _unknownSource.getLableId() == labelID)
		{
			SpcDBHelper.deleteFilter(_unknownSource.getId());
			_unknownSource = null;
		}
		if (_smsKeywords != null && _smsKeywords.getLableId() == labelID)
		{
			SpcDBHelper.deleteFilter(_smsKeywords.getId());
			_smsKeywords = null;
		}
		if (_numberContains != null && _numberContains.getLableId() == labelID)
		{
			SpcDBHelper.deleteFilter(_numberContains.getId());
			_numberContains = null;
		}
		
		List<String> results = new ArrayList<String>();
		List<Filter> filters = SpcDBHelper.fetchFiltersByLabel(labelID);
		for (Filter filter:filters)
		{
			if (filter.getResourceType() == Filter.RESOURCE_TYPE_CELLPHONE_NUMBER)
			{
				results.add(filter.getResourceId());
				SpcDBHelper.deleteFilter(filter.getId());
				_cellphoneFilters.remove(generateNumberKey(filter.getResourceId()));
			}
		}
		SpcDBHelper.deleteLable(labelID);
		return results;
	}
	
	public void clearLogOfLabel(long labelID)
	{
		SpcDBHelper.deleteSpcLogByLabel(labelID);
	}
	
	
	public void clearLogOfNumber(String cellphone)
	{
		SpcDBHelper.deleteSpcLogByNumber(cellphone);
	}
	
	public long getSpamLabelID()
	{
		return _spamLabel;
	}
	
	public long getConversationLabelID()
	{
		return _conversatinLabel;
	}
}
