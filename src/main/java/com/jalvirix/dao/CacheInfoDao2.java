package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.CacheInfo;

import java.util.List;

public class CacheInfoDao2 {

	public static CacheInfo findOne(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<CacheInfo>(context, CacheInfo.class).findOne(where, orderBy, asc);
	}

	public static List<CacheInfo> findList(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<CacheInfo>(context, CacheInfo.class).findAllWhere(where, orderBy, asc);
	}

	public static void insert(Context context, CacheInfo item) {
		new BaseDao<CacheInfo>(context, CacheInfo.class).save(item);
	}

	public static void update(Context context, CacheInfo item,
			String... updateColumns) {
		new BaseDao<CacheInfo>(context, CacheInfo.class).update(item, updateColumns);
	}
}
