/*
 * Keeps two process-wide lookup tables in static hash maps: contact names keyed by phone number,
 * and addresses keyed by recipient-id strings. A lookup returns null until the matching add call
 * has stored a value, and adding the same key again replaces the old value.
 */
package com.galmera.spc.data;

import java.util.HashMap;
import java.util.Map;

public class DataCache {

	private static Map<String, String> _ContactNumberNameCache = new HashMap<String, String>();
	private static Map<String,String> _recipientIdsNumberCache = new HashMap<String,String>();

	public static String getContactNameByNumber(String number)
	{
		return _ContactNumberNameCache.get(number);
	}
	
	public static void addContactNumberName(String number,String name)
	{
		_ContactNumberNameCache.put(number,name);
	}
	
	public static String getAddressByRecipientIds(String recipientIds)
	{
		return _recipientIdsNumberCache.get(recipientIds);
	}
	
	public static void addRecipientIdsAddress(String recipientIds,String address)
	{
		_recipientIdsNumberCache.put(recipientIds, address);
	}
	
}
