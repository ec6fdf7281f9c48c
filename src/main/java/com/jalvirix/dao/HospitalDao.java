/*
 * Static store for Hospital rows. Only findOne accepts bound values for the ? marks of its where
 * fragment; the other queries take the fragment as it is. deleteByType builds its own filter on
 * isOrder and adds the caller's fragment when one is given.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.Hospital;

import java.util.List;

public class HospitalDao {

	/** args: the values of the where fragment's ? marks */
	public static Hospital findOne(Context context, String where,
			String orderBy, boolean asc, String... args) {
		return new BaseDao<Hospital>(context, Hospital.class).findOne(where, orderBy, asc, args);
	}

	/**
	 * No args here, so any value in where must be written into the fragment itself.
	 */
	public static List<Hospital> query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<Hospital>(context, Hospital.class).findAllWhere(where, orderBy, asc);
	}

	public static List<Hospital> queryAll(Context context) {
		return new BaseDao<Hospital>(context, Hospital.class).findAll();
	}

	public static void insert(Context context, Hospital item) {
		new BaseDao<Hospital>(context, Hospital.class).save(item);
	}

	public static void insertAll(Context context, List<Hospital> list) {
		new BaseDao<Hospital>(context, Hospital.class).saveAll(list);
	}

	/**
	 * With no list, every Hospital row is removed; the overload below removes only the listed
	 * items.
	 */
	public static void deleteAll(Context context) {
		new BaseDao<Hospital>(context, Hospital.class).deleteAll();
	}

	public static void deleteAll(Context context, List<Hospital> list) {
		new BaseDao<Hospital>(context, Hospital.class).deleteList(list);
	}

	/** deletes the rows of one list type (isOrder), narrowed by the caller's where fragment when given */
	public static void deleteByType(Context context, int type, String where) {
		// For type 2 and where "cityId=5" this gives "isOrder=? AND (cityId=5)" with the bound
		// value "2"; with a null where it is just "isOrder=?". The parentheses keep an OR inside
		// the caller's fragment from escaping the isOrder test.
		new BaseDao<Hospital>(context, Hospital.class).deleteWhere(
				"isOrder=?" + (where != null ? " AND (" + where + ")" : ""), String.valueOf(type));
	}
}
