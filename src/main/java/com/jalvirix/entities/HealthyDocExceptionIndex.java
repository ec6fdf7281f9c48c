package com.jalvirix.entities;

/**
 * An abnormal check item shown in the family health document.
 */
public class HealthyDocExceptionIndex {

	public int id;
	public String uid;
	public String personId;
	public String itemId;
	public String projectId;
	public String projectName;
	public String checkResult;
}
