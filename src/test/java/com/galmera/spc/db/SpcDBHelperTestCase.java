/*
 * Robolectric tests that write each record type through SpcDBHelper, read it back and compare
 * fields. setUp calls SpcDBHelper.init with the Robolectric application context before every test.
 * The round-trip tests insert a record, fetch it by the returned id, compare it with the assert
 * helpers at the bottom and then delete it. One test rewrites the stored schema version to 13 so
 * that the next init sees an older database.
 */
package com.galmera.spc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galmera.spc.AppRun;

import junit.framework.TestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpcDBHelperTestCase extends TestCase{
	 private Context mContext = RuntimeEnvironment.getApplication();
	 @Before
	 @Override
     public void setUp() throws Exception {
             super.setUp();                
             SpcDBHelper.init(mContext);
     }
	 @After
	 @Override
     public void tearDown() throws Exception {
             super.tearDown();
     }
	 
	 @Test
	 public void testFilter()
	 {
		 Filter filter = new Filter();
		 filter.setResourceId("13900000000");
		 filter.setResourceType(1L);
		 // The assertions below expect action type 3 to report isAction true for 1 and 2 and false
		 // for 4.
		 filter.setActionType(3L);
		 filter.setLableId(0L);
		 filter.setRegex("");
		 
		 long id = SpcDBHelper.addFilter(filter);
		 Filter returnFilter = SpcDBHelper.fetchFilterById(id);
		 
		 assertFilters(filter,returnFilter);		 
		 
		 assertTrue(returnFilter.isAction(2));
		 assertTrue(returnFilter.isAction(1));
		 assertFalse(returnFilter.isAction(4));
		   
		 assertEquals(true, SpcDBHelper.deleteFilter(id));
	 }
	 
	 @Test
	 public void testLabel()
	 {
		 Label label = new Label();
		 label.setLabel("spam");
		 label.setType(1L);
		 
		 long id = SpcDBHelper.addLable(label);
		 Label returnLabel = SpcDBHelper.fetchLabelById(id);
		 
		assertLabels(label,returnLabel);
		assertEquals(true, SpcDBHelper.deleteLable(id));
	 }
	 
	 @Test
	 public void testSpcLog()
	 {
		 SpcLog sl = new SpcLog();
		 sl.setPhoneNumber("139");
		 sl.setLogType(1);
		 sl.setContent("sms");
		 sl.setType(0);
		 sl.setLabelID(1L);
		 sl.setDateTime(System.currentTimeMillis());
		 
		 long id = SpcDBHelper.addSpcLog(sl);
		 SpcLog log = SpcDBHelper.fetchSpcLogById(id);
		 
		 assertSpcLog(sl,log);
		 
		 assertEquals(true, SpcDBHelper.deleteSpcLog(id));
	 }
	 
	 /** Clearing a label's log of two rows reports success. */
	 @Test
	 public void testDeleteLogsOfLabel()
	 {
		 // Two rows share label 77, so the bulk delete has more than one row to remove, and the
		 // count check afterwards shows that none remain.
		 for (int i = 0; i < 2; i++)
		 {
			 SpcLog sl = new SpcLog();
			 sl.setPhoneNumber("139");
			 sl.setLabelID(77L);
			 SpcDBHelper.addSpcLog(sl);
		 }
		 assertTrue(SpcDBHelper.deleteSpcLogByLabel(77L));
		 assertEquals(0, SpcDBHelper.fetchLogCntByLabel(77L));
	 }

	 /** An upgrade from version 13 keeps a filter with no label (label id 0). */
	 @Test
	 public void testUpgradeKeepsFilterWithoutLabel() throws Exception
	 {
		 AppRun.endProcess();
		 SpcDBHelper.init(mContext);
		 Filter filter = new Filter();
		 filter.setResourceId("13900000001");
		 filter.setResourceType(1L);
		 filter.setLableId(0L);
		 filter.setRegex("");
		 SpcDBHelper.addFilter(filter);
		 AppRun.endProcess();
		 // Opens the database file read-write (flag 0) and sets its user version to 13, so the
		 // next init finds an older version with the filter row already in it.
		 SQLiteDatabase db = SQLiteDatabase.openDatabase(mContext.getDatabasePath("spc.db").getPath(), null, 0);
		 db.setVersion(13);
		 db.close();
		 SpcDBHelper.init(mContext);
		 // The filter saved before the version change must still be found by its number, with
		 // label id 0.
		 assertEquals(0L, SpcDBHelper.fetchFilterByPhoneNumber("13900000001").getLableId());
	 }

	 @Test
	 public void testSpcContact()
	 {
		 SpcContact sc = new SpcContact();
		 sc.setPhoneNumber("139");
		 sc.setName("Sample Name");
		 sc.setStatus(SpcContact.CONTACT_STATUS_USER_BLOCKED);
		 
		 long id = SpcDBHelper.addSpcContact(sc);
		 SpcContact tsc = SpcDBHelper.fetchSpcContactById(id);
		 
		 assertSpcContact(sc,tsc);
		 
		 assertEquals(true, SpcDBHelper.deleteSpcContact(id));
	 }
	 
	 /**
	  * Compares number, name and status only; id, people id and new status are not checked.
	  */
	 public void assertSpcContact(final SpcContact sc,final SpcContact tsc)
	 {
		 assertEquals(sc.getPhoneNumber(), tsc.getPhoneNumber());
		 assertEquals(sc.getName(), tsc.getName());
		 assertEquals(sc.getStatus(), tsc.getStatus());
	 }
	 
	 /**
	  * Compares content, number, time and label id; log type and type are not checked.
	  */
	 public void assertSpcLog(final SpcLog lh,final SpcLog lt)
	 {
		 assertEquals(lh.getContent(), lt.getContent()); 
		 assertEquals(lh.getPhoneNumber(), lt.getPhoneNumber());
		 assertEquals(lh.getDateTime(), lt.getDateTime());
		 assertEquals(lh.getLabelID(), lt.getLabelID());
	 }
	 
	 public void assertLabels(final Label lh,final Label lt)
	 {
		 assertEquals(lh.getLabel(), lt.getLabel());
		 assertEquals(lh.getType(), lt.getType());
	 }
	 
	 /**
	  * Compares all five fields that the filter test sets.
	  */
	 public void assertFilters(final Filter fh,final Filter ft)
	 {
		 assertEquals(fh.getResourceId(), ft.getResourceId());
		 assertEquals(fh.getResourceType(), ft.getResourceType());
		 assertEquals(fh.getActionType(), ft.getActionType());
		 assertEquals(fh.getLableId(), ft.getLableId());
		 assertEquals(fh.getRegex(), ft.getRegex());
	 }

}
