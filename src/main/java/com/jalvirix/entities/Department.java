package com.jalvirix.entities;

/**
 * A hospital department (parsed with Gson; the server id moves to did). Child departments
 * come as JSON text in subDepartment.
 */
public class Department {

	public int id;
	public int did;
	public int parentid;
	public int hospitalId;
	public String name;
	public String departmentName;
	public String subDepartment;
}
