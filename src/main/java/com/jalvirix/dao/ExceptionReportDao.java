/*
 * Static store for ExceptionReport rows, the reports holding abnormal items. Query, save and
 * delete each build their own BaseDao for the class and pass the caller's arguments through
 * unchanged.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.ExceptionReport;

import java.util.List;

public class ExceptionReportDao {

	public static List<ExceptionReport> query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<ExceptionReport>(context, ExceptionReport.class).findAllWhere(where, orderBy, asc);
	}

	/**
	 * Saves a whole list at once; there is no single-item save here.
	 */
	public static void save(Context context, List<ExceptionReport> list) {
		new BaseDao<ExceptionReport>(context, ExceptionReport.class).saveAll(list);
	}

	public static void delete(Context context, List<ExceptionReport> list) {
		new BaseDao<ExceptionReport>(context, ExceptionReport.class).deleteList(list);
	}
}
