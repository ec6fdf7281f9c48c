package com.jalvirix.common.utils;

import java.util.Calendar;

/**
 * Month arithmetic for the calendar grids. Months are 1 to 12 (0 means December and 13 January,
 * the neighbours of January and December); weekdays are 0 (Sunday) to 6 (Saturday), the cell
 * index in a week row that starts on Sunday. getWeekdayOfDate is also what DoctorActivity named
 * getWeekday.
 */
public class CalendarUtils {

	public boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	public int getDaysOfMonth(boolean isLeapYear, int month) {
		switch (month) {
			case 2:
				return isLeapYear ? 29 : 28;
			case 4:
			case 6:
			case 9:
			case 11:
				return 30;
			default:
				return 31;
		}
	}

	public int getWeekdayOfDate(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day);
		return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	/** Weekday of the first day of the month. */
	public int getWeekdayOfMonth(int year, int month) {
		return getWeekdayOfDate(year, month, 1);
	}
}
