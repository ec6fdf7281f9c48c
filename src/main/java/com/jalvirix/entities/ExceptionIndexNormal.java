package com.jalvirix.entities;

/**
 * A normal item of a report detail.
 */
public class ExceptionIndexNormal {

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
