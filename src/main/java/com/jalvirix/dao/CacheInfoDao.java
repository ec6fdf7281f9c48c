package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.CacheInfo2BookingRegister;

public class CacheInfoDao {

	public static CacheInfo2BookingRegister query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<CacheInfo2BookingRegister>(context, CacheInfo2BookingRegister.class).findOne(where, orderBy, asc);
	}

	public static void insert(Context context, CacheInfo2BookingRegister item) {
		new BaseDao<CacheInfo2BookingRegister>(context, CacheInfo2BookingRegister.class).save(item);
	}

	public static void update(Context context, CacheInfo2BookingRegister item,
			String... updateColumns) {
		new BaseDao<CacheInfo2BookingRegister>(context, CacheInfo2BookingRegister.class).update(item, updateColumns);
	}
}
