package com.jalvirix.entities;

/**
 * A comment on a doctor.
 */
public class Comment {

	public String username;
	public String content;
	/** the rating, 1 to 5 */
	public int level;
	public String time;
}
