/*
 * Runs under Robolectric so SpcDBHelper gets a real application context. setUp stores a number
 * filter, an unknown-source filter and a keyword filter, runs init on the shared FilterManager
 * instance, and then deletes the three rows. The test method therefore checks only the in-memory
 * copies that init built.
 */
package com.galmera.spc.db;

import android.content.Context;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks that init loads number, unknown-source and keyword filters from the database into the
 * cache.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterManagerTestCase extends TestCase
{
	  private Context mContext = RuntimeEnvironment.getApplication();
	  private FilterManager _filtermanager;
	  @Before
	  @Override
	  public void setUp() throws Exception
	  {
		   super.setUp();
		   
		   Filter unknowsource = new Filter();
		   unknowsource.setResourceType(Filter.RESOURCE_TYPE_UNKOWN_SOURCE);
		   unknowsource.setActionType(Filter.ACTION_TYPE_CALL_REJECT | Filter.ACTION_TYPE_SMS_MOVE);
		   
		   Filter filter139 = new Filter();
		   filter139.setResourceId("13900001234");
		   filter139.setResourceType(Filter.RESOURCE_TYPE_CELLPHONE_NUMBER);
		   filter139.setActionType(Filter.ACTION_TYPE_CALL_CLEAR_SYSTEM_LOG|Filter.ACTION_TYPE_SMS_MOVE);
		   
		   // A keyword typed with two commas in a row is stored as "win,,lottery,".
		   Filter keywords = new Filter();
		   keywords.setResourceType(Filter.RESOURCE_TYPE_SMS_KEYWORDS);
		   keywords.setRegex("win,,lottery,");
		   
		   SpcDBHelper.init(mContext);
		   _filtermanager = FilterManager.INSTANSE;
		   long id = SpcDBHelper.addFilter(filter139);
		   long idunknow = SpcDBHelper.addFilter(unknowsource);
		   long idkeywords = SpcDBHelper.addFilter(keywords);
		   _filtermanager.init();
		   SpcDBHelper.deleteFilter(id);
		   SpcDBHelper.deleteFilter(idunknow);
		   SpcDBHelper.deleteFilter(idkeywords);
	  }

	  @After
	  @Override
	  public void tearDown() throws Exception
	  {
		  super.tearDown();
	  }

	  @Test
	  public void testFilterManager()
	  {
		  String phone139 = "13900001234";
		  String phone135 = "13500005678";
		  String phoneUnknowSource = "911";
		  // The lookup key is the last eight characters, "00001234". The stored mask 4|8 = 12 has
		  // the SMS_MOVE bit but not CALL_REJECT.
		  Filter filter139 = _filtermanager.getFilterByPhoneNumber(phone139);
		  assertEquals(phone139,filter139.getResourceId());
		  assertTrue(filter139.isAction(Filter.ACTION_TYPE_SMS_MOVE));
		  assertFalse(filter139.isAction(Filter.ACTION_TYPE_CALL_REJECT));
		  
		  Filter filter135 = _filtermanager.getFilterByPhoneNumber(phone135);
		  assertNull(filter135);
		  
		  // "911" is shorter than eight characters, so its key is "911" itself. No number rule has
		  // that key, so the test falls back to the unknown-source filter, whose mask 1|8 = 9 has
		  // the reject bit but not bit 4.
		  Filter unknow = _filtermanager.getFilterByPhoneNumber(phoneUnknowSource);
		  assertNull(unknow);
		  if (unknow == null)
		  {
			  unknow = _filtermanager.getUnkownSource();			  
			  assertTrue(unknow.isAction(Filter.ACTION_TYPE_CALL_REJECT));
			  assertFalse(unknow.isAction(Filter.ACTION_TYPE_CALL_CLEAR_SYSTEM_LOG));
		  }
		  
		  // Splitting "win,,lottery," gives [win, "", lottery], and the empty entry is skipped,
		  // leaving {win, lottery}. "you win" contains "win", while "hello" matches neither; it
		  // would match if the empty string were kept.
		  assertTrue(_filtermanager.getSMSKeywords().isRexContains("you win"));
		  assertFalse(_filtermanager.getSMSKeywords().isRexContains("hello"));
		  
	  }
}
