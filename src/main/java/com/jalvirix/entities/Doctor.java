package com.jalvirix.entities;

/**
 * A doctor of a department (parsed with Gson).
 */
public class Doctor {

	public int id;
	public long doctorId;
	public String name;
	public String grade;
	public String photo;
	public int collectionCount;
	public int commentCount;
	public int orderCount;
	public int isExpertSort;
	public int invisibleIndex;
	public int typeIndex;
	public int ex1;
}
