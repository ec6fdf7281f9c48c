package com.jalvirix.entities;

/**
 * An abnormal check item of a report, shown on the exception index screen.
 */
public class ExceptionIndex {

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
