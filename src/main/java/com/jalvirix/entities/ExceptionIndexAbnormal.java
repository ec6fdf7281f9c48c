package com.jalvirix.entities;

/**
 * An abnormal item of a report detail.
 */
public class ExceptionIndexAbnormal {

	public int id;
	public String uid;
	public String personId;
	public String mraid;
	public String itemId;
	public String projectId;
	public String projectName;
	public String checkResult;
	public String compValue;
}
