/*
 * Reads, saves and deletes the LastHospital row that holds a user's last-used hospitals. Each call
 * builds its own BaseDao, and query returns one row through findOne.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.LastHospital;

public class LastHospitalDao {

	public static LastHospital query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<LastHospital>(context, LastHospital.class).findOne(where, orderBy, asc);
	}

	/**
	 * Saves without checking for an existing row for the same uid.
	 */
	public static void insert(Context context, LastHospital item) {
		new BaseDao<LastHospital>(context, LastHospital.class).save(item);
	}

	public static void delete(Context context, LastHospital item) {
		new BaseDao<LastHospital>(context, LastHospital.class).delete(item);
	}
}
