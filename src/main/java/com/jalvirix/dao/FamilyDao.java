/*
 * Static store for family members in table Family, read and written through FamilyMember. Every
 * method makes a new BaseDao, so the methods share no state. findFamily reads the same rows
 * through the Family subclass, which adds no fields, and rawQuery hands back a cursor for the
 * caller's own SQL.
 */
package com.jalvirix.dao;

import android.content.Context;
import android.database.Cursor;

import com.jalvirix.entities.Family;
import com.jalvirix.entities.FamilyMember;

import java.util.List;

public class FamilyDao {

	/**
	 * Returns a single member via findOne, where queryList returns every match.
	 */
	public static FamilyMember query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<FamilyMember>(context, FamilyMember.class).findOne(where, orderBy, asc);
	}

	public static List<FamilyMember> queryList(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<FamilyMember>(context, FamilyMember.class).findAllWhere(where, orderBy, asc);
	}

	public static List<FamilyMember> queryAll(Context context) {
		return new BaseDao<FamilyMember>(context, FamilyMember.class).findAll();
	}

	public static void save(Context context, FamilyMember item) {
		new BaseDao<FamilyMember>(context, FamilyMember.class).save(item);
	}

	public static void insertAll(Context context, List<FamilyMember> list) {
		new BaseDao<FamilyMember>(context, FamilyMember.class).saveAll(list);
	}

	/**
	 * Writes only the named columns of the item's stored row, leaving the other columns as they
	 * are.
	 */
	public static void update(Context context, FamilyMember item,
			String... updateColumns) {
		new BaseDao<FamilyMember>(context, FamilyMember.class).update(item, updateColumns);
	}

	public static void delete(Context context, List<FamilyMember> list) {
		new BaseDao<FamilyMember>(context, FamilyMember.class).deleteList(list);
	}

	/**
	 * Reads through Family rather than FamilyMember, so card screens get their own type for the
	 * same member data.
	 */
	public static Family findFamily(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<Family>(context, Family.class).findOne(where, orderBy, asc);
	}

	/** the caller's own SELECT on table Family; the caller closes the cursor */
	public static Cursor rawQuery(Context context, String sql) {
		// The FamilyMember binding only selects the BaseDao instance; the SQL text decides which
		// rows come back.
		return new BaseDao<FamilyMember>(context, FamilyMember.class).rawQuery(sql);
	}
}
