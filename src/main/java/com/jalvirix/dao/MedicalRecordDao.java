/*
 * Static store for MedicalLRecord rows. Every call creates a new BaseDao for that class, and the
 * where and orderBy fragments pass through unchanged. Records can be deleted as a loaded list or
 * by condition.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.MedicalLRecord;

import java.util.List;

public class MedicalRecordDao {

	/**
	 * Returns one record via findOne.
	 */
	public static MedicalLRecord query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<MedicalLRecord>(context, MedicalLRecord.class).findOne(where, orderBy, asc);
	}

	public static List<MedicalLRecord> queryList(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<MedicalLRecord>(context, MedicalLRecord.class).findAllWhere(where, orderBy, asc);
	}

	public static void save(Context context, MedicalLRecord item) {
		new BaseDao<MedicalLRecord>(context, MedicalLRecord.class).save(item);
	}

	public static void delete(Context context, List<MedicalLRecord> list) {
		new BaseDao<MedicalLRecord>(context, MedicalLRecord.class).deleteList(list);
	}

	/**
	 * Deletes every row that matches the fragment, without loading the rows first.
	 */
	public static void delete(Context context, String where) {
		new BaseDao<MedicalLRecord>(context, MedicalLRecord.class).deleteWhere(where);
	}
}
