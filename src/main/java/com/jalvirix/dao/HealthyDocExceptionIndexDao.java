package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.HealthyDocExceptionIndex;

import java.util.List;

public class HealthyDocExceptionIndexDao {

	public static List<HealthyDocExceptionIndex> query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<HealthyDocExceptionIndex>(context, HealthyDocExceptionIndex.class).findAllWhere(where, orderBy, asc);
	}

	public static void insert(Context context, List<HealthyDocExceptionIndex> list) {
		new BaseDao<HealthyDocExceptionIndex>(context, HealthyDocExceptionIndex.class).saveAll(list);
	}

	public static void delete(Context context, List<HealthyDocExceptionIndex> list) {
		new BaseDao<HealthyDocExceptionIndex>(context, HealthyDocExceptionIndex.class).deleteList(list);
	}
}
