/*
 * Static access to stored RecommendCheck rows through a fresh BaseDao per call. Every Alt method
 * makes the same BaseDao call as its plain-named counterpart, so either name gives the same
 * result.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.RecommendCheck;

import java.util.List;

public class RecommendCheckDao {
	/**
	 * Arguments go unchanged to BaseDao.findOne; RecMonthInfoDao.findOneCheck makes the same call.
	 */
	public static RecommendCheck findOne(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<RecommendCheck>(context, RecommendCheck.class)
				.findOne(where, orderBy, asc);
	}

	public static List<RecommendCheck> findAll(Context context) {
		return new BaseDao<RecommendCheck>(context, RecommendCheck.class)
				.findAll();
	}

	public static List<RecommendCheck> findAllWhere(Context context,
			String where, String orderBy, boolean asc) {
		return new BaseDao<RecommendCheck>(context, RecommendCheck.class)
				.findAllWhere(where, orderBy, asc);
	}

	/**
	 * Forwards one entity to BaseDao.save; saveAlt is identical.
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
	 * The whole list is handed to BaseDao.replaceAll in a single call.
	 */
	public static void replaceAll(Context context, List<RecommendCheck> fns) {
		new BaseDao<RecommendCheck>(context, RecommendCheck.class)
				.replaceAll(fns);
	}
	
	/**
	 * Same as findAll: returns BaseDao.findAll for RecommendCheck.
	 */
	public static List<RecommendCheck> findAllAlt(Context context) {
		return new BaseDao<RecommendCheck>(context, RecommendCheck.class)
				.findAll();
	}

	/**
	 * Same as replaceAll.
	 */
	public static void replaceAllAlt(Context context, List<RecommendCheck> fns) {
		new BaseDao<RecommendCheck>(context, RecommendCheck.class)
				.replaceAll(fns);
	}

	/**
	 * Forwards one entity to BaseDao.delete.
	 */
	public static void delete(Context context, RecommendCheck fav) {
		new BaseDao<RecommendCheck>(context, RecommendCheck.class).delete(fav);
	}

	/**
	 * Matches update: the columns go to BaseDao.update as an array.
	 */
	@SuppressWarnings("unchecked")
	public static void updateAlt(Context context, RecommendCheck zt,
			String... updateColumns) {
		new BaseDao<RecommendCheck>(context, RecommendCheck.class).update(zt,
				updateColumns);
	}

	/**
	 * Same as save.
	 */
	public static void saveAlt(Context context, RecommendCheck zt) {
		new BaseDao<RecommendCheck>(context, RecommendCheck.class).save(zt);
	}

	/**
	 * Same as findOne.
	 */
	public static RecommendCheck findOneAlt(Context context, String where,
			String orderBy, boolean asc) {
		return new BaseDao<RecommendCheck>(context, RecommendCheck.class)
				.findOne(where, orderBy, asc);
	}
	
	/**
	 * Same as delete.
	 */
	public static void deleteAlt(Context context, RecommendCheck fav) {
		new BaseDao<RecommendCheck>(context, RecommendCheck.class).delete(fav);
	}
	
	/**
	 * Same as findAllWhere.
	 */
	public static List<RecommendCheck> findAllWhereAlt(Context context,
			String where, String orderBy, boolean asc) {
		return new BaseDao<RecommendCheck>(context, RecommendCheck.class)
				.findAllWhere(where, orderBy, asc);
	}

}
