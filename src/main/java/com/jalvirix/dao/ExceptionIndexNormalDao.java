/*
 * Static access to stored ExceptionIndexNormal rows, the normal items of a report detail kept
 * apart from the abnormal ones. Each method constructs a fresh BaseDao for that class and forwards
 * to it, holding no state.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.ExceptionIndexNormal;

import java.util.List;

public class ExceptionIndexNormalDao {

	/**
	 * Unlike the single-row lookups elsewhere, this always asks for the full matching list.
	 */
	public static List<ExceptionIndexNormal> query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<ExceptionIndexNormal>(context, ExceptionIndexNormal.class).findAllWhere(where, orderBy, asc);
	}

	public static void insert(Context context, List<ExceptionIndexNormal> list) {
		new BaseDao<ExceptionIndexNormal>(context, ExceptionIndexNormal.class).saveAll(list);
	}

	public static void delete(Context context, List<ExceptionIndexNormal> list) {
		new BaseDao<ExceptionIndexNormal>(context, ExceptionIndexNormal.class).deleteList(list);
	}
}
