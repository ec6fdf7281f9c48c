/*
 * Reads and writes the row that holds a user's message-reminder switch, through a new BaseDao on
 * every call.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.MsgRemind;

public class MsgRemindStore {

	public static MsgRemind query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<MsgRemind>(context, MsgRemind.class).findOne(where, orderBy, asc);
	}

	/**
	 * Saves unconditionally; keeping one row per uid is left to the caller, who can query first
	 * and then update.
	 */
	public static void insert(Context context, MsgRemind item) {
		new BaseDao<MsgRemind>(context, MsgRemind.class).save(item);
	}

	public static void update(Context context, MsgRemind item,
			String... updateColumns) {
		new BaseDao<MsgRemind>(context, MsgRemind.class).update(item, updateColumns);
	}
}
