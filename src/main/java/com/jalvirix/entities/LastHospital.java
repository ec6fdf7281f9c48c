package com.jalvirix.entities;

/**
 * The hospitals last used per purpose for one user (parsed with Gson; one row per uid).
 */
public class LastHospital {

	public int id;
	public String uid;
	public String orderHospitalId;
	public String orderHospitalName;
	public String physicalHospitalId;
	public String physicalHospitalName;
	public String queryHospitalId;
	public String queryHospitalName;
	public String remindHospitalId;
	public String remindHospitalName;
}
