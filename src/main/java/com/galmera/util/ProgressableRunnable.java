/*
 * Lets ProgressableTask run the work and tell it, at most once, that the user cancelled before the
 * work ended.
 */
package com.galmera.util;

/**
 * Work for a ProgressableTask. run() is called on a worker thread; onCancel() is called on the UI
 * thread only when the task is cancelled before run() has returned.
 */
public interface ProgressableRunnable extends Runnable {
	void onCancel();
}
