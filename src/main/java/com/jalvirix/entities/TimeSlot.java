package com.jalvirix.entities;

/**
 * A bookable time of a doctor's schedule.
 */
public class TimeSlot {

	public String period;
	public String time;
	public int remaining;
}
