package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.MyAttentionEntity;

import java.util.List;

public class AttentionDao {

	public static List<MyAttentionEntity> query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<MyAttentionEntity>(context, MyAttentionEntity.class).findAllWhere(where, orderBy, asc);
	}

	public static List<MyAttentionEntity> queryAll(Context context) {
		return new BaseDao<MyAttentionEntity>(context, MyAttentionEntity.class).findAll();
	}

	public static void insert(Context context, List<MyAttentionEntity> list) {
		new BaseDao<MyAttentionEntity>(context, MyAttentionEntity.class).saveAll(list);
	}

	public static void delete(Context context, List<MyAttentionEntity> list) {
		new BaseDao<MyAttentionEntity>(context, MyAttentionEntity.class).deleteList(list);
	}
}
