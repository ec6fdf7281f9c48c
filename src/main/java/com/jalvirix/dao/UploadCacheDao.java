/*
 * Static access to stored UploadCacheInfo rows; each call builds a BaseDao for that class. Both
 * save and update forward to BaseDao.save.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.UploadCacheInfo;

import java.util.List;

public class UploadCacheDao {
    /**
     * 查询单条
     */
    public static UploadCacheInfo findOne(Context context, String where,
                                   String orderBy, boolean asc) {
        // where, orderBy and asc pass to BaseDao.findOne as given.
        return new BaseDao<UploadCacheInfo>(context, UploadCacheInfo.class).findOne(where,
                orderBy, asc);
    }

    /**
     * 查询全部
     */
    public static List<UploadCacheInfo> findAll(Context context) {
        return new BaseDao<UploadCacheInfo>(context, UploadCacheInfo.class).findAll();
    }

    @SuppressWarnings("unchecked")
    public static void save(Context context, UploadCacheInfo user) {
        new BaseDao<UploadCacheInfo>(context, UploadCacheInfo.class).save(user);
    }

    /**
     * Takes no column list and calls BaseDao.save, exactly as save does.
     */
    public static void update(Context context, UploadCacheInfo user) {
        new BaseDao<UploadCacheInfo>(context, UploadCacheInfo.class).save(user);
    }

    /**
     * Forwards one entity to BaseDao.delete.
     */
    public static void delete(Context context, UploadCacheInfo user) {
        new BaseDao<UploadCacheInfo>(context, UploadCacheInfo.class).delete(user);
    }

    /**
     * 删除所有（全部）
     */
    public static void deleteAll(Context context) {
        // No condition is taken; BaseDao.deleteAll decides what is cleared.
        new BaseDao<UploadCacheInfo>(context, UploadCacheInfo.class).deleteAll();
    }
}
