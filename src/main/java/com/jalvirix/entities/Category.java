package com.jalvirix.entities;

/**
 * An article category (parsed with Gson; the server id moves to cid).
 */
public class Category {

	public int id;
	public int cid;
}
