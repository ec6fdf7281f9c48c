/*
 * Stores trade records and reads them page by page. queryRecords loads every matching row through
 * BaseDao and then cuts out the page in memory, clamping offset and limit to the list size.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.TradeRecordInfo;

import java.util.ArrayList;
import java.util.List;

public class TradeRecordDb {

	public static void saveRecords(Context context, List<TradeRecordInfo> list) {
		new BaseDao<TradeRecordInfo>(context, TradeRecordInfo.class).saveAll(list);
	}

	public static void deleteRecords(Context context, String where) {
		new BaseDao<TradeRecordInfo>(context, TradeRecordInfo.class).deleteWhere(where);
	}

	/** at most limit rows, from row offset on */
	public static List<TradeRecordInfo> queryRecords(Context context, String where,
			String orderBy, boolean asc, int limit, int offset) {
		List<TradeRecordInfo> all = new BaseDao<TradeRecordInfo>(context, TradeRecordInfo.class)
				.findAllWhere(where, orderBy, asc);
		// A negative offset becomes 0, and an offset past the end becomes the size, which gives an
		// empty page.
		int from = Math.min(Math.max(offset, 0), all.size());
		// With 25 rows, limit 10 and offset 20, from is 20 and to is min(30, 25) = 25, so 5 rows
		// come back.
		int to = Math.min(from + Math.max(limit, 0), all.size());
		// Copied so the returned page does not stay a view onto the full list.
		return new ArrayList<TradeRecordInfo>(all.subList(from, to));
	}
}
