/*
 * Static store for ZiXunType rows: findAll, saveAll and replaceAll each delegate to a fresh
 * BaseDao for that class.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.ZiXunType;

import java.util.List;

public class ZiXunTypeDao {

	public static List<ZiXunType> findAll(Context context) {
		return new BaseDao<ZiXunType>(context, ZiXunType.class).findAll();
	}

	public static void saveAll(Context context, List<ZiXunType> list) {
		new BaseDao<ZiXunType>(context, ZiXunType.class).saveAll(list);
	}

	public static void replaceAll(Context context, List<ZiXunType> list) {
		new BaseDao<ZiXunType>(context, ZiXunType.class).replaceAll(list);
	}
}
