package com.jalvirix.entities;

/**
 * A year and month (month as two digits) shown on the recommend screen.
 */
public class MonthInfo {

	public String year;
	public String month;

	@Override
	public String toString() {
		return "MonthInfo{" + "year=" + year
				+ ", month=" + month + "}";
	}
}
