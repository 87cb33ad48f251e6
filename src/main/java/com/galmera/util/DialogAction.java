/*
 * A callback that DialogHelper turns into a dialog button listener.
 */
package com.galmera.util;

/**
 * The work a dialog button does when it is clicked. It runs on the UI thread.
 */
public interface DialogAction {
	void doAction();
}
