/*
 * Static access to stored QuickToRegisterEntity rows; every method creates a BaseDao for that
 * class and forwards to it, keeping nothing between calls.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.QuickToRegisterEntity;

import java.util.List;

public class QuickToRegisterDao {

	/**
	 * Forwards the whole list to BaseDao.saveAll; replaceAll below sends the same kind of list to
	 * BaseDao.replaceAll.
	 */
	public static void saveAll(Context context,
			List<QuickToRegisterEntity> list) {
		new BaseDao<QuickToRegisterEntity>(context,
				QuickToRegisterEntity.class).saveAll(list);
	}

	public static List<QuickToRegisterEntity> findAll(Context context) {
		return new BaseDao<QuickToRegisterEntity>(context,
				QuickToRegisterEntity.class).findAll();
	}

	public static void replaceAll(Context context,
			List<QuickToRegisterEntity> list) {
		new BaseDao<QuickToRegisterEntity>(context,
				QuickToRegisterEntity.class).replaceAll(list);
	}

	@SuppressWarnings("unchecked")
	public static void update(Context context, QuickToRegisterEntity user,
			String... updateColumns) {
		new BaseDao<QuickToRegisterEntity>(context,
				QuickToRegisterEntity.class).update(user, updateColumns);
	}

	/**
	 * Returns what BaseDao.findOne gives for the where, orderBy and asc passed in.
	 */
	public static QuickToRegisterEntity findOne(Context context,
			String where, String orderBy, boolean asc) {
		return new BaseDao<QuickToRegisterEntity>(context,
				QuickToRegisterEntity.class).findOne(where, orderBy, asc);
	}
}
