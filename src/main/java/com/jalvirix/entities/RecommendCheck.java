package com.jalvirix.entities;

/**
 * The number of users registered through the user's recommendation on one day (parsed with Gson).
 */
public class RecommendCheck {

	public int id;
	public String registerDay;
	public String registerNum;
}
