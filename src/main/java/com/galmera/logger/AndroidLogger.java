/*
 * Implements Logger on android.util.Log. Each call takes the first Throwable among the arguments
 * for the stack trace and joins the others, space-separated, into the message, both under the
 * source's simple class name.
 */
package com.galmera.logger;

import android.util.Log;

/**
 * Writes to android.util.Log, tagged with the simple name of the source class.
 */
public class AndroidLogger implements Logger {

	public AndroidLogger() {
	}

	@Override
	public void error(Class<?> source, Object... args) {
		Throwable t = findThrowable(args);
		if (t == null) {
			Log.e(source.getSimpleName(), buildMessage(args));
		} else {
			Log.e(source.getSimpleName(), buildMessage(args), t);
		}
	}

	@Override
	public void info(Class<?> source, Object... args) {
		Throwable t = findThrowable(args);
		if (t == null) {
			Log.i(source.getSimpleName(), buildMessage(args));
		} else {
			Log.i(source.getSimpleName(), buildMessage(args), t);
		}
	}

	/**
	 * Only the first Throwable reaches Log; any later one is dropped from both the trace and the
	 * message.
	 */
	private static Throwable findThrowable(Object[] args) {
		if (args != null) {
			for (Object arg : args) {
				if (arg instanceof Throwable) {
					return (Throwable) arg;
				}
			}
		}
		return null;
	}

	/**
	 * E.g. args ("save failed", 3, ex) give "save failed 3". A null argument prints as "null", and
	 * null or empty args give an empty message.
	 */
	private static String buildMessage(Object[] args) {
		StringBuilder sb = new StringBuilder();
		if (args != null) {
			for (Object arg : args) {
				if (arg instanceof Throwable) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(String.valueOf(arg));
			}
		}
		return sb.toString();
	}
}
