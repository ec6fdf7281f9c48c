package com.jalvirix.entities;

/**
 * A report with abnormal items shown in the family health document.
 */
public class HealthyDocExceptionReport {

	public int id;
	public String uid;
	public String personId;
	public String mraid;
	public String hospitalName;
	public String deptName;
	public String date;
}
