package com.jalvirix.entities;

/**
 * A report holding abnormal items (parsed with Gson).
 */
public class ExceptionReport {

	public int id;
	public String uid;
	public String personId;
	public String mraid;
	public String smallImageUrl;
	public String numOfItems;
	public String numOfExItems;
}
