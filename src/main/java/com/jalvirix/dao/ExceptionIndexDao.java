/*
 * Gives static access to stored ExceptionIndexAbnormal rows. Each method builds a new BaseDao
 * bound to that class and passes its arguments straight through, so nothing is kept between calls
 * and calls may come in any order.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.ExceptionIndexAbnormal;

import java.util.List;

public class ExceptionIndexDao {

	/**
	 * Returns every row matching where, sorted by orderBy; the fragments reach BaseDao unchanged.
	 */
	public static List<ExceptionIndexAbnormal> query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<ExceptionIndexAbnormal>(context, ExceptionIndexAbnormal.class).findAllWhere(where, orderBy, asc);
	}

	public static void insert(Context context, List<ExceptionIndexAbnormal> list) {
		new BaseDao<ExceptionIndexAbnormal>(context, ExceptionIndexAbnormal.class).saveAll(list);
	}

	public static void delete(Context context, List<ExceptionIndexAbnormal> list) {
		new BaseDao<ExceptionIndexAbnormal>(context, ExceptionIndexAbnormal.class).deleteList(list);
	}
}
