package com.galmera.spc.db;

import android.test.AndroidTestCase;

public class SpcContactManagerTestCase extends AndroidTestCase{
	
	 @Override
     protected void setUp() throws Exception {
             super.setUp();                
             // Each test initializes the database helper against the test context.
             SpcDBHelper.init(mContext);
     }
	 @Override
     protected void tearDown() throws Exception {
             super.tearDown();
     }
}
