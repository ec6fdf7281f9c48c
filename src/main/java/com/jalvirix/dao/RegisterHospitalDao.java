/*
 * Static access to stored MyRegisterHospitalEntity rows, each method building a BaseDao for that
 * class and forwarding to it.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.MyRegisterHospitalEntity;

import java.util.List;

public class RegisterHospitalDao {

	/**
	 * The whole list goes to BaseDao.saveAll; replaceAll below sends it to BaseDao.replaceAll
	 * instead.
	 */
	public static void saveAll(Context context,
			List<MyRegisterHospitalEntity> list) {
		new BaseDao<MyRegisterHospitalEntity>(context,
				MyRegisterHospitalEntity.class).saveAll(list);
	}

	public static List<MyRegisterHospitalEntity> findAll(Context context) {
		return new BaseDao<MyRegisterHospitalEntity>(context,
				MyRegisterHospitalEntity.class).findAll();
	}

	public static void replaceAll(Context context,
			List<MyRegisterHospitalEntity> list) {
		new BaseDao<MyRegisterHospitalEntity>(context,
				MyRegisterHospitalEntity.class).replaceAll(list);
	}

	/**
	 * updateColumns is forwarded as an array to BaseDao.update along with the entity.
	 */
	@SuppressWarnings("unchecked")
	public static void update(Context context, MyRegisterHospitalEntity user,
			String... updateColumns) {
		new BaseDao<MyRegisterHospitalEntity>(context,
				MyRegisterHospitalEntity.class).update(user, updateColumns);
	}

	/**
	 * Returns whatever BaseDao.findOne yields for the given arguments.
	 */
	public static MyRegisterHospitalEntity findOne(Context context,
			String where, String orderBy, boolean asc) {
		return new BaseDao<MyRegisterHospitalEntity>(context,
				MyRegisterHospitalEntity.class).findOne(where, orderBy, asc);
	}
	/**
	 * Takes a list and forwards it to BaseDao.deleteList in one call.
	 */
	public static void delete(Context context,
			List<MyRegisterHospitalEntity> list) {
		new BaseDao<MyRegisterHospitalEntity>(context,
				MyRegisterHospitalEntity.class).deleteList(list);
	}

	/**
	 * where, orderBy and asc reach BaseDao.findAllWhere unchanged.
	 */
	public static List<MyRegisterHospitalEntity> findAllWhere(Context context,
			String where, String orderBy, boolean asc) {
		return new BaseDao<MyRegisterHospitalEntity>(context,
				MyRegisterHospitalEntity.class).findAllWhere(where, orderBy, asc);
	}
}
