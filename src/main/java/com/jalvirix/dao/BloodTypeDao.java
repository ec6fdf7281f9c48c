package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.BloodType;

import java.util.List;

public class BloodTypeDao {

	public static void insertAll(Context context, List<BloodType> list) {
		new BaseDao<BloodType>(context, BloodType.class).saveAll(list);
	}

	public static void deleteAll(Context context) {
		new BaseDao<BloodType>(context, BloodType.class).deleteAll();
	}
}
