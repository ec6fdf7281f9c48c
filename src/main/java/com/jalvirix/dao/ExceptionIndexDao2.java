/*
 * The same pass-through store as for the abnormal and normal items, but bound to the base
 * ExceptionIndex class, whose rows the entity comments keep apart from the subclasses' tables.
 * Every call opens its own BaseDao.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.ExceptionIndex;

import java.util.List;

public class ExceptionIndexDao2 {

	public static List<ExceptionIndex> query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<ExceptionIndex>(context, ExceptionIndex.class).findAllWhere(where, orderBy, asc);
	}

	public static void saveAll(Context context, List<ExceptionIndex> list) {
		new BaseDao<ExceptionIndex>(context, ExceptionIndex.class).saveAll(list);
	}

	/**
	 * Removes exactly the listed items, not every row.
	 */
	public static void deleteAll(Context context, List<ExceptionIndex> list) {
		new BaseDao<ExceptionIndex>(context, ExceptionIndex.class).deleteList(list);
	}
}
