/*
 * Static store for MedicalCard rows. A fresh BaseDao is made on every call and the arguments are
 * forwarded unchanged. Single-item and list variants exist for both reading and deleting.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.MedicalCard;

import java.util.List;

public class MedicalCardDao {

	/**
	 * Returns one card through findOne; queryList returns all matches.
	 */
	public static MedicalCard query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<MedicalCard>(context, MedicalCard.class).findOne(where, orderBy, asc);
	}

	public static List<MedicalCard> queryList(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<MedicalCard>(context, MedicalCard.class).findAllWhere(where, orderBy, asc);
	}

	public static void save(Context context, MedicalCard item) {
		new BaseDao<MedicalCard>(context, MedicalCard.class).save(item);
	}

	public static void insertAll(Context context, List<MedicalCard> list) {
		new BaseDao<MedicalCard>(context, MedicalCard.class).saveAll(list);
	}

	/**
	 * Only the columns named in updateColumns are written for the stored card.
	 */
	public static void update(Context context, MedicalCard item,
			String... updateColumns) {
		new BaseDao<MedicalCard>(context, MedicalCard.class).update(item, updateColumns);
	}

	/**
	 * Removes one card; deleteList removes several at once.
	 */
	public static void delete(Context context, MedicalCard item) {
		new BaseDao<MedicalCard>(context, MedicalCard.class).delete(item);
	}

	public static void deleteList(Context context, List<MedicalCard> list) {
		new BaseDao<MedicalCard>(context, MedicalCard.class).deleteList(list);
	}
}
