/*
 * Holds one medical record of a family member. It is paired with its MedicalRecordAttach items in
 * MedicalRecordGroup, is stored and queried through MedicalRecordDao, and is Serializable so it
 * can be passed whole.
 */
package com.jalvirix.entities;

import java.io.Serializable;

/**
 * A medical record of a family member (rid is the member's id, mid the record's id).
 */
public class MedicalLRecord implements Serializable {

	/**
	 * Fixed at 1, so the serialized form stays readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	/**
	 * MedicalRecordAttach.raid carries this same value.
	 */
	public String rid;
	/**
	 * MedicalRecordAttach.reportId carries this same value, linking attachments to the record.
	 */
	public String mid;
	public String type;
	public String uploadType;
	public String checkTime;
	public String checkhospitalname;
	public String departmentname;
	public String qrcodeUrl;
	public String createTime;

	/**
	 * Lists all ten fields, for logging.
	 */
	@Override
	public String toString() {
		return "MedicalLRecord{" + "id=" + id
				+ ", rid=" + rid
				+ ", mid=" + mid
				+ ", type=" + type
				+ ", uploadType=" + uploadType
				+ ", checkTime=" + checkTime
				+ ", checkhospitalname=" + checkhospitalname
				+ ", departmentname=" + departmentname
				+ ", qrcodeUrl=" + qrcodeUrl
				+ ", createTime=" + createTime + "}";
	}
}
