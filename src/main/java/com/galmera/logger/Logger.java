/*
 * LoggerFactory holds the instance to call, and AndroidLogger is the one it starts with.
 */
package com.galmera.logger;

/**
 * The log calls of the app. The first argument names the class that logs; the rest are joined
 * into the message, and a Throwable among them is logged with its stack trace.
 */
public interface Logger {
	void error(Class<?> source, Object... args);

	void info(Class<?> source, Object... args);
}
