package com.jalvirix.entities;

/**
 * A banner or advertisement item (parsed with Gson; the server id moves to uid).
 */
public class ADInfo2 {

	public int id;
	public String uid;
	public String type;
	public String bsFileName;
	public String bsPicUrl;
}
