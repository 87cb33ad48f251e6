/*
 * Runs under Robolectric and initializes SpcDBHelper with the application context before each
 * test; the only test checks that this context exists.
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

@RunWith(RobolectricTestRunner.class)
public class SpcContactManagerTestCase extends TestCase{
	 /**
	  * Set when the instance is built, so it is ready before setUp passes it to SpcDBHelper.init.
	  */
	 private Context mContext = RuntimeEnvironment.getApplication();
	
	 @Before
	 @Override
     public void setUp() throws Exception {
             super.setUp();                
             // Each test initializes the database helper against the test context.
             SpcDBHelper.init(mContext);
     }
	 @After
	 @Override
     public void tearDown() throws Exception {
             super.tearDown();
     }
	 // The context check each AndroidTestCase ran (testAndroidTestCaseSetupProperly).
	 @Test
	 public void testAndroidTestCaseSetupProperly()
	 {
		 // Fails if Robolectric gave no application, which would leave setUp's init without a
		 // context.
		 assertNotNull(mContext);
	 }
}
