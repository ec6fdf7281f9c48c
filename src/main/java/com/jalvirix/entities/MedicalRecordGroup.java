package com.jalvirix.entities;

import java.util.List;

/**
 * A medical record with its attachments, one item of the record list.
 */
public class MedicalRecordGroup {

	public MedicalLRecord record;
	public List<MedicalRecordAttach> attaches;

	public MedicalRecordGroup(MedicalLRecord record, List<MedicalRecordAttach> attaches) {
		this.record = record;
		this.attaches = attaches;
	}
}
