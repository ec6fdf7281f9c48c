/*
 * Static access to three stored entity types, RecMonthInfo, RankInfo and RecommendCheck, each call
 * creating a BaseDao for the matching class. save, update and delete are overloaded by entity
 * parameter type, while finder and replace methods carry Rank or Check suffixes.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.RankInfo;
import com.jalvirix.entities.RecMonthInfo;
import com.jalvirix.entities.RecommendCheck;

import java.util.List;

public class RecMonthInfoDao {
	
	/**
	 * where, orderBy and asc are passed to BaseDao.findOne as given.
	 */
	public static RecMonthInfo findOne(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<RecMonthInfo>(context, RecMonthInfo.class)
				.findOne(where, orderBy, asc);
	}

	public static List<RecMonthInfo> findAll(Context context) {
		return new BaseDao<RecMonthInfo>(context, RecMonthInfo.class)
				.findAll();
	}

	public static List<RecMonthInfo> findAllWhere(Context context,
			String where, String orderBy, boolean asc) {
		return new BaseDao<RecMonthInfo>(context, RecMonthInfo.class)
				.findAllWhere(where, orderBy, asc);
	}

	public static void save(Context context, RecMonthInfo zt) {
		new BaseDao<RecMonthInfo>(context, RecMonthInfo.class).save(zt);
	}

	/**
	 * updateColumns passes as an array to BaseDao.update.
	 */
	@SuppressWarnings("unchecked")
	public static void update(Context context, RecMonthInfo zt,
			String... updateColumns) {
		new BaseDao<RecMonthInfo>(context, RecMonthInfo.class).update(zt,
				updateColumns);
	}

	public static void replaceAll(Context context, List<RecMonthInfo> fns) {
		new BaseDao<RecMonthInfo>(context, RecMonthInfo.class)
				.replaceAll(fns);
	}
	
	public static void delete(Context context, RecMonthInfo fav) {
		new BaseDao<RecMonthInfo>(context, RecMonthInfo.class).delete(fav);
	}
	
	//关于RankInfo的方法
	public static RankInfo findOneRank(Context context, String where,
			String orderBy, boolean asc) {
		// findOne cannot be overloaded here because the parameters match the RecMonthInfo findOne
		// and Java does not overload on return type alone, hence the Rank suffix.
		return new BaseDao<RankInfo>(context, RankInfo.class)
				.findOne(where, orderBy, asc);
	}

	public static List<RankInfo> findAllRank(Context context) {
		return new BaseDao<RankInfo>(context, RankInfo.class)
				.findAll();
	}

	public static List<RankInfo> findAllWhereRank(Context context,
			String where, String orderBy, boolean asc) {
		return new BaseDao<RankInfo>(context, RankInfo.class)
				.findAllWhere(where, orderBy, asc);
	}

	/**
	 * Overloads save for RankInfo; the compiler picks the version from the argument's static type.
	 */
	public static void save(Context context, RankInfo zt) {
		new BaseDao<RankInfo>(context, RankInfo.class).save(zt);
	}

	@SuppressWarnings("unchecked")
	public static void update(Context context, RankInfo zt,
			String... updateColumns) {
		new BaseDao<RankInfo>(context, RankInfo.class).update(zt,
				updateColumns);
	}

	/**
	 * replaceAll(Context, List<RankInfo>) would have the same erasure as the RecMonthInfo version,
	 * which Java rejects, so this one is named replaceAllRank.
	 */
	public static void replaceAllRank(Context context, List<RankInfo> fns) {
		new BaseDao<RankInfo>(context, RankInfo.class)
				.replaceAll(fns);
	}
	
	/**
	 * delete resolves to this version only when the argument's static type is RankInfo.
	 */
	public static void delete(Context context, RankInfo fav) {
		new BaseDao<RankInfo>(context, RankInfo.class).delete(fav);
	}
	
	//关于RecommendCheck的方法
	public static RecommendCheck findOneCheck(Context context, String where,
			String orderBy, boolean asc) {
		// Same BaseDao call as RecommendCheckDao.findOne; both classes read and write
		// RecommendCheck rows.
		return new BaseDao<RecommendCheck>(context, RecommendCheck.class)
				.findOne(where, orderBy, asc);
	}

	public static List<RecommendCheck> findAllCheck(Context context) {
		return new BaseDao<RecommendCheck>(context, RecommendCheck.class)
				.findAll();
	}

	public static List<RecommendCheck> findAllWhereCheck(Context context,
			String where, String orderBy, boolean asc) {
		return new BaseDao<RecommendCheck>(context, RecommendCheck.class)
				.findAllWhere(where, orderBy, asc);
	}

	/**
	 * An argument typed as RecommendCheck reaches this save, not the RecMonthInfo or RankInfo one.
	 */
	public static void save(Context context, RecommendCheck zt) {
		new BaseDao<RecommendCheck>(context, RecommendCheck.class).save(zt);
	}

	@SuppressWarnings("unchecked")
	public static void update(Context context, RecommendCheck zt,
			String... updateColumns) {
		new BaseDao<RecommendCheck>(context, RecommendCheck.class).update(zt,
				updateColumns);
	}

	/**
	 * Named with a Check suffix for the same erasure reason as replaceAllRank.
	 */
	public static void replaceAllCheck(Context context, List<RecommendCheck> fns) {
		new BaseDao<RecommendCheck>(context, RecommendCheck.class)
				.replaceAll(fns);
	}
	
	public static void delete(Context context, RecommendCheck fav) {
		new BaseDao<RecommendCheck>(context, RecommendCheck.class).delete(fav);
	}
	
	
}
