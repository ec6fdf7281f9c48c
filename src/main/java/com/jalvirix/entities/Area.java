package com.jalvirix.entities;

/**
 * A city or district (uid is the server id).
 */
public class Area {

	public int id;
	public int uid;
	public String name;
	public int type;

	public int getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}
}
