package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.HealthyDocExceptionReport;

import java.util.List;

public class HealthyDocExceptionReportDao {

	public static List<HealthyDocExceptionReport> query(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<HealthyDocExceptionReport>(context, HealthyDocExceptionReport.class).findAllWhere(where, orderBy, asc);
	}

	public static void insert(Context context, List<HealthyDocExceptionReport> list) {
		new BaseDao<HealthyDocExceptionReport>(context, HealthyDocExceptionReport.class).saveAll(list);
	}

	public static void delete(Context context, List<HealthyDocExceptionReport> list) {
		new BaseDao<HealthyDocExceptionReport>(context, HealthyDocExceptionReport.class).deleteList(list);
	}
}
