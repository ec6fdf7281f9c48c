package com.jalvirix.entities;

/**
 * A doctor the user follows (parsed with Gson).
 */
public class MyAttentionEntity {

	public int id;
	public String doctorid;
	public String attended;
	public String doctorname;
	public String doctorrank;
	public String hospitalname;
	public String departmentname;
}
