package com.jalvirix.entities;

/**
 * The last query/upload form values, kept per user and family member.
 */
public class CacheInfo {

	public int id;
	public String uid;
	public String subjection;
	public String personId;
	public String hospitalId;
	public String hospitalName;
	public String department;
	public String barcode;
	public String medicalCardNum;
	public String phoneNum;
	public String currentTime;
}
