/*
 * Holds one picture or file attached to a medical record. It is grouped with its MedicalLRecord in
 * MedicalRecordGroup and stored and queried through MedicalRecordAttachDao. Its check time,
 * hospital and department repeat the record's own fields.
 */
package com.jalvirix.entities;

/**
 * A picture or file attached to a medical record (reportId is the record's mid, raid its rid).
 */
public class MedicalRecordAttach {

	public int id;
	/**
	 * Its own mid, which is not the owning record's id; that id is held in reportId.
	 */
	public String mid;
	public String raid;
	public String reportId;
	public String reportType;
	public String uploadType;
	public String attachtype;
	/**
	 * Held as text, so any size arithmetic needs parsing first.
	 */
	public String attachsize;
	public String smallimgurl;
	/**
	 * Same name as the field in MedicalLRecord, so lists can show the attachment without its
	 * record.
	 */
	public String checkTime;
	public String checkhospitalname;
	public String departmentname;

	/**
	 * Lists all twelve fields, for logging.
	 */
	@Override
	public String toString() {
		return "MedicalRecordAttach{" + "id=" + id
				+ ", mid=" + mid
				+ ", raid=" + raid
				+ ", reportId=" + reportId
				+ ", reportType=" + reportType
				+ ", uploadType=" + uploadType
				+ ", attachtype=" + attachtype
				+ ", attachsize=" + attachsize
				+ ", smallimgurl=" + smallimgurl
				+ ", checkTime=" + checkTime
				+ ", checkhospitalname=" + checkhospitalname
				+ ", departmentname=" + departmentname + "}";
	}
}
