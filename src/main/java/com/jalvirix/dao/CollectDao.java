package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.MyCollectEntity;

import java.util.List;

public class CollectDao {

	public static MyCollectEntity querySingle(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<MyCollectEntity>(context, MyCollectEntity.class).findOne(where, orderBy, asc);
	}

	public static List<MyCollectEntity> query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<MyCollectEntity>(context, MyCollectEntity.class).findAllWhere(where, orderBy, asc);
	}

	public static void insert(Context context, List<MyCollectEntity> list) {
		new BaseDao<MyCollectEntity>(context, MyCollectEntity.class).saveAll(list);
	}

	public static void update(Context context, MyCollectEntity item,
			String... updateColumns) {
		new BaseDao<MyCollectEntity>(context, MyCollectEntity.class).update(item, updateColumns);
	}

	public static void delete(Context context, List<MyCollectEntity> list) {
		new BaseDao<MyCollectEntity>(context, MyCollectEntity.class).deleteList(list);
	}
}
