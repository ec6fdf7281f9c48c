package com.jalvirix.entities;

/**
 * A doctor's schedule entry.
 */
public class Schedule {

	/** the day, e.g. "2026-12-16": the date asked for its time slots */
	public String date;
	public String week;
	/** places left that day; 0 is full */
	public int remaining;
}
