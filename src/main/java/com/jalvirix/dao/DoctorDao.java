package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.Doctor;

import java.util.ArrayList;
import java.util.List;

public class DoctorDao {

	public static Doctor query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<Doctor>(context, Doctor.class).findOne(where, orderBy, asc);
	}

	public static List<Doctor> queryList(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<Doctor>(context, Doctor.class).findAllWhere(where, orderBy, asc);
	}

	public static void insert(Context context, List<Doctor> list) {
		new BaseDao<Doctor>(context, Doctor.class).saveAll(list);
	}

	public static void clear(Context context) {
		new BaseDao<Doctor>(context, Doctor.class).deleteAll();
	}

	public static void delete(Context context, String where) {
		new BaseDao<Doctor>(context, Doctor.class).deleteWhere(where);
	}

	/** orderBy is a whole ORDER BY list (with its own ASC/DESC) */
	public static ArrayList<Doctor> queryList(Context context, String where, String orderBy) {
		return new ArrayList<Doctor>(new BaseDao<Doctor>(context, Doctor.class).findAllWhere(where, orderBy, true));
	}
}
