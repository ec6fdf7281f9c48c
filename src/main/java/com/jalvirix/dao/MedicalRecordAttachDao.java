/*
 * Static store for the attachments of medical records. Each method opens its own BaseDao and
 * passes its arguments through. Deletion works either on a given list or on a where fragment.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.MedicalRecordAttach;

import java.util.List;

public class MedicalRecordAttachDao {

	/**
	 * Returns a single attachment through findOne, where query returns the whole matching list.
	 */
	public static MedicalRecordAttach queryAttach(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<MedicalRecordAttach>(context, MedicalRecordAttach.class).findOne(where, orderBy, asc);
	}

	public static List<MedicalRecordAttach> query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<MedicalRecordAttach>(context, MedicalRecordAttach.class).findAllWhere(where, orderBy, asc);
	}

	public static void save(Context context, MedicalRecordAttach item) {
		new BaseDao<MedicalRecordAttach>(context, MedicalRecordAttach.class).save(item);
	}

	public static void delete(Context context, List<MedicalRecordAttach> list) {
		new BaseDao<MedicalRecordAttach>(context, MedicalRecordAttach.class).deleteList(list);
	}

	/**
	 * Deletes by condition, so it can clear the attachments of a record without first loading
	 * them.
	 */
	public static void delete(Context context, String where) {
		new BaseDao<MedicalRecordAttach>(context, MedicalRecordAttach.class).deleteWhere(where);
	}
}
