package com.jalvirix.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the message lists. Times are in seconds since 1970; the default time zone is
 * used. Dates are "yyyy-MM-dd", so the text before the first '-' is the year.
 */
public final class DateUtils2 {

	private DateUtils2() {
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** "yyyy-MM-dd" */
	public static String formatDate(long seconds) {
		return format("yyyy-MM-dd", new Date(seconds * 1000));
	}

	/** "yyyy-MM-dd HH:mm" */
	public static String formatFullDate(long seconds) {
		return format("yyyy-MM-dd HH:mm", new Date(seconds * 1000));
	}

	/** "MM-dd" */
	public static String formatMonthDay(long seconds) {
		return format("MM-dd", new Date(seconds * 1000));
	}

	/** "HH:mm" */
	public static String formatTime(long seconds) {
		return format("HH:mm", new Date(seconds * 1000));
	}

	/** Today as "yyyy-MM-dd". */
	public static String getToday() {
		return format("yyyy-MM-dd", new Date());
	}

	/** Yesterday as "yyyy-MM-dd". */
	public static String getYesterday() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return format("yyyy-MM-dd", calendar.getTime());
	}
}
