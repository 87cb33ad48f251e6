/*
 * Callers read the public static field directly. It is volatile, so a logger swapped in by
 * setLogger on one thread is seen at once by the others.
 */
package com.galmera.logger;

/**
 * Holds the logger the app writes to. It is set from the start, so receivers and services that
 * run before setLogger can log.
 */
public class LoggerFactory {
	public static volatile Logger logger = new AndroidLogger();

	public static void setLogger(Logger newLogger) {
		logger = newLogger;
	}
}
