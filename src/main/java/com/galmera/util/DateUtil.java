/*
 * Two time formatters. One chooses how much detail to show by comparing the time with now in the
 * default calendar, and the other uses a fixed pattern.
 */
package com.galmera.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtil {

	private DateUtil() {
	}

	/**
	 * The time alone for today, the date for another day of this year, and the date with the year
	 * for another year.
	 */
	public static String formatTimeStampString(Context ctx, long when) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(when);
		Calendar now = Calendar.getInstance();

		int flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM;
		// The year is compared first, so the same day of another year never counts as today.
		if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
		} else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
			flags |= DateUtils.FORMAT_SHOW_DATE;
		} else {
			// Same year and same day of year, so only the time is shown.
			flags |= DateUtils.FORMAT_SHOW_TIME;
		}
		return DateUtils.formatDateTime(ctx, when, flags);
	}

	/**
	 * Date and time as yyyy-MM-dd HH:mm, or yyyy-MM-dd hh:mm a for the 12-hour clock.
	 */
	public static String getDefaultFormat(long millis, boolean is24Hour) {
		String pattern = is24Hour ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd hh:mm a";
		// A new formatter is made per call, in the default locale and time zone. With the 12-hour
		// pattern, 14:05 shows as 02:05 followed by the locale's afternoon marker.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
