/*
 * Static store for ADInfo2 banner items. Each method opens its own BaseDao and forwards the
 * caller's arguments.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.ADInfo2;

import java.util.List;

public class UserInfoQuery {

	public static List<ADInfo2> queryList(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<ADInfo2>(context, ADInfo2.class).findAllWhere(where, orderBy, asc);
	}

	/**
	 * Saves the whole list; delete below removes the listed items.
	 */
	public static void insert(Context context, List<ADInfo2> list) {
		new BaseDao<ADInfo2>(context, ADInfo2.class).saveAll(list);
	}

	public static void delete(Context context, List<ADInfo2> list) {
		new BaseDao<ADInfo2>(context, ADInfo2.class).deleteList(list);
	}
}
