package com.jalvirix.entities;

/**
 * A picture waiting to be uploaded, with the form values it goes with.
 */
public class UploadCacheInfo {

	public int id;
	public int uid;
	public int fid;
	public String uuid;
	public String filePath;
	public String hospitalName;
	public String department;
	public String checkTime;
}
