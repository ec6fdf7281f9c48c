/*
 * Static access to stored InfoMessage rows through a fresh BaseDao per call, plus two methods that
 * build raw SQL against the ZiXun table and run it with execSql.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.InfoMessage;

import java.util.List;

public class InfoMessageDao {

	/**
	 * 查询全部
	 */
	public static List<InfoMessage> findAll(Context context) {
		return new BaseDao<InfoMessage>(context, InfoMessage.class).findAll();
	}

	/**
	 * 更新列表
	 */
	public static void replaceAll(Context context, List<InfoMessage> infomessage) {
		new BaseDao<InfoMessage>(context, InfoMessage.class).replaceAll(infomessage);
	}

	public static void saveAll(Context context, List<InfoMessage> infomessage) {
		new BaseDao<InfoMessage>(context, InfoMessage.class).saveAll(infomessage);
	}

	/**
	 * 保存单条
	 */
	public static void save(Context context, InfoMessage news) {
		new BaseDao<InfoMessage>(context, InfoMessage.class).save(news);
	}

	/**
	 * 查询单条
	 */
	public static InfoMessage findOne(Context context, String where,
                                      String orderBy, boolean asc) {
		return new BaseDao<InfoMessage>(context, InfoMessage.class).findOne(where,
				orderBy, asc);
	}

	/**
	 * 按条件查询多个
	 */
	public static List<InfoMessage> findAllWhere(Context context,
                                                String where, String orderBy, boolean asc) {
		return new BaseDao<InfoMessage>(context, InfoMessage.class)
				.findAllWhere(where, orderBy, asc);
	}

	/**
	 * 分页查询
	 */
	public static List<InfoMessage> findPage(Context context, String where,
                                             String orderBy, boolean asc, int page, int pageSize) {
		// page and pageSize are forwarded unchanged to BaseDao.findPage.
		return new BaseDao<InfoMessage>(context, InfoMessage.class).findPage(
				where, orderBy, asc, page, pageSize);
	}

	/**
	 * 单条更新
	 */
	public static void update(Context context, InfoMessage favnews,
                              String... updateColumns) {
		new BaseDao<InfoMessage>(context, InfoMessage.class).update(favnews,
				updateColumns);
	}

	/**
	 * 批量更新
	 */
	public static void updateList(Context context, List<InfoMessage> infomessage,
			String... updateColumns) {
		// The list and column names go to BaseDao.updateList in one call.
		new BaseDao<InfoMessage>(context, InfoMessage.class).updateList(infomessage,
				updateColumns);
	}

	/**
	 * Takes a list and forwards it to deleteList, not to the single-row delete.
	 */
	public static void delete(Context context, List<InfoMessage> infomessage) {
		new BaseDao<InfoMessage>(context, InfoMessage.class).deleteList(infomessage);
	}

	/**
	 * where is appended after WHERE as raw SQL text, e.g. "id=5" runs DELETE FROM ZiXun WHERE
	 * id=5.
	 */
	public static void deleteWhere(Context context, String where) {
		String sql = "DELETE FROM ZiXun WHERE " + where;
		new BaseDao<InfoMessage>(context, InfoMessage.class).execSql(sql);
	}

	/**
	 * field and where are inserted as raw SQL; only value is placed inside quotes.
	 */
	public static void updateField(Context context, String where,
                                   String field, String value) {
		// escape quotes so the value stays inside its SQL string literal
		String safeValue = value == null ? null : value.replace("'", "''");
		// e.g. field "title", value "it's" and where "id=5" give UPDATE  ZiXun SET title='it''s'
		// WHERE id=5.
		String sql = "UPDATE  ZiXun SET " + field + "='" + safeValue + "' WHERE "
				+ where;
		new BaseDao<InfoMessage>(context, InfoMessage.class).execSql(sql);
	}

}
