/*
 * Measures elapsed wall-clock time between calls and logs it in milliseconds. Each show call logs
 * the time since the last start and then restarts, so repeated calls report consecutive laps.
 */
package com.galmera.spc.util;

import com.galmera.logger.LoggerFactory;

public class TimeWatcher {
	private long _begin;
	private long _end;
	private static final boolean ENABLED = true;

	public TimeWatcher() {
		start();
	}

	public void start() {
		if (ENABLED) {
			_begin = System.currentTimeMillis();
		}
	}

	public void show(Class<?> c, String message) {
		if (ENABLED) {
			_end = System.currentTimeMillis();
			LoggerFactory.logger.info(c, message + ": " + (_end - _begin) + "ms");
			start();
		}
	}
}
