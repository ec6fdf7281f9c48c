/*
 * Static store for message centre rows. Each method constructs its own BaseDao. The query methods
 * return lists, and updateMessage writes only the columns the caller names.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.Message;

import java.util.List;

public class MessageDao {

	public static List<Message> query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<Message>(context, Message.class).findAllWhere(where, orderBy, asc);
	}

	public static List<Message> findAll(Context context) {
		return new BaseDao<Message>(context, Message.class).findAll();
	}

	public static void insertAll(Context context, List<Message> list) {
		new BaseDao<Message>(context, Message.class).saveAll(list);
	}

	/**
	 * Clears every Message row, with no uid filter.
	 */
	public static void deleteAll(Context context) {
		new BaseDao<Message>(context, Message.class).deleteAll();
	}

	/**
	 * Writes the named columns only; the other fields of item are not written.
	 */
	public static void updateMessage(Context context, Message item,
			String... updateColumns) {
		new BaseDao<Message>(context, Message.class).update(item, updateColumns);
	}
}
