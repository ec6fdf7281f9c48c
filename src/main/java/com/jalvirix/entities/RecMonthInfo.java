package com.jalvirix.entities;

/**
 * The user's recommend ranking for one month (month as year + two-digit month).
 */
public class RecMonthInfo {

	public int id;
	public String month;
	public String ranking;
	public String count;
	public String rangeNum;
}
