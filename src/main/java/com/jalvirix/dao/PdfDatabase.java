/*
 * Static access to stored PdfModel rows, each method making its own BaseDao.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.PdfModel;

public class PdfDatabase {

	public static PdfModel findOne(Context context, String where,
                                   String orderBy, boolean asc) {
		return new BaseDao<PdfModel>(context, PdfModel.class).findOne(where,
				orderBy, asc);
	}

	@SuppressWarnings("unchecked")
	public static void update(Context context, PdfModel model,
                              String... updateColumns) {
		new BaseDao<PdfModel>(context, PdfModel.class).update(model,
				updateColumns);
	}

	public static void save(Context context, PdfModel hc) {
		new BaseDao<PdfModel>(context, PdfModel.class).save(hc);
	}

	/**
	 * The argument goes to execSql as it stands, so it must be a full SQL statement, not just a
	 * condition.
	 */
	public static void deleteWhere(Context context, String where) {
		new BaseDao<PdfModel>(context, PdfModel.class).execSql(where);
	}
}
