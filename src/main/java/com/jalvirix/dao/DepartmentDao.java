package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.Department;

import java.util.List;

public class DepartmentDao {

	public static Department queryFirst(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<Department>(context, Department.class).findOne(where, orderBy, asc);
	}

	public static List<Department> query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<Department>(context, Department.class).findAllWhere(where, orderBy, asc);
	}

	public static List<Department> queryAll(Context context) {
		return new BaseDao<Department>(context, Department.class).findAll();
	}

	public static void insertAll(Context context, List<Department> list) {
		new BaseDao<Department>(context, Department.class).saveAll(list);
	}

	public static void deleteAll(Context context) {
		new BaseDao<Department>(context, Department.class).deleteAll();
	}

	public static void delete(Context context, String where) {
		new BaseDao<Department>(context, Department.class).deleteWhere(where);
	}
}
