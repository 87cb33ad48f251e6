/*
 * An Entry variant that, once past the password check, only closes itself.
 */
package com.galmera.spc;

public class BackEntry extends Entry {



	@Override
	public void startNewActivity() {
		finish();
	}
}
