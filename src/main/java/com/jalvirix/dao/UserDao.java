/*
 * Static access to stored UserInfo rows through a fresh BaseDao per call, with two fixed queries
 * on the state column.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.UserInfo;

import java.util.List;

public class UserDao {
	/**
	 * Fixed condition state=0 with no ordering column, so which matching row comes back is left to
	 * BaseDao.findOne.
	 */
	public static UserInfo findFirstByState0(Context context) {
		return new BaseDao<UserInfo>(context, UserInfo.class).findOne("state=0",null,false);
	}
	/**
	 * Condition state=1, ordered by id with asc true, asking for page 0 with page size 1.
	 */
	public static List<UserInfo> findPageByState1(Context context) {
		return new BaseDao<UserInfo>(context, UserInfo.class).findPage("state=1","id",true,0,1);
	}
	/**
	 * 查询单条
	 */
	public static UserInfo findOne(Context context, String where,
                                   String orderBy, boolean asc) {
		return new BaseDao<UserInfo>(context, UserInfo.class).findOne(where,
				orderBy, asc);
	}

	/**
	 * 查询全部
	 */
	public static List<UserInfo> findAll(Context context) {
		return new BaseDao<UserInfo>(context, UserInfo.class).findAll();
	}

	/**
	 * 更新列表
	 */
	@SuppressWarnings("unchecked")
	public static void updateList(Context context, List<UserInfo> user,
                                  String... updateColumns) {
		// The list and columns go to BaseDao.updateList in one call.
		new BaseDao<UserInfo>(context, UserInfo.class).updateList(user,
				updateColumns);
	}

	/**
	 * 更新单条数据
	 */
	@SuppressWarnings("unchecked")
	public static void update(Context context, UserInfo user,
			String... updateColumns) {
		new BaseDao<UserInfo>(context, UserInfo.class).update(user,
				updateColumns);
	}

	/**
	 * 保存单条
	 */
	public static void save(Context context, UserInfo user) {
		// Forwards one entity to BaseDao.save.
		new BaseDao<UserInfo>(context, UserInfo.class).save(user);
	}

	/**
	 * Forwards one entity to BaseDao.delete.
	 */
	public static void delete(Context context, UserInfo user) {
		new BaseDao<UserInfo>(context, UserInfo.class).delete(user);
	}
}
