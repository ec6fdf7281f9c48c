/*
 * Static access to stored RelationShip rows; each call creates a BaseDao for RelationShip and
 * forwards to it.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.RelationShip;

import java.util.List;

/**
 * 对RelationShip表的数据库相关操作
 */

public class RelationDao {

    /**
     * 更新列表
     */

    public static void replaceAll(Context context, List<RelationShip> accounts) {

        // Passes the full list to BaseDao.replaceAll in one call.
        new BaseDao<RelationShip>(context, RelationShip.class).replaceAll(accounts);
    }
    /**
     * 删除所有（全部）
     */
    public static void deleteAll(Context context) {
        // Takes no condition or list; what is removed is left to BaseDao.deleteAll.
        new BaseDao<RelationShip>(context, RelationShip.class).deleteAll();
    }
    /**
     * 保存列表
     */
    public static void saveAll(Context context, List<RelationShip> accounts) {
        // Unlike replaceAll above, this forwards to BaseDao.saveAll.
        new BaseDao<RelationShip>(context, RelationShip.class).saveAll(accounts);
    }
    /**
     * 查询单条
     */
    public static RelationShip findOne(Context context, String where,
                                          String orderBy, boolean asc) {
        // where, orderBy and asc go to BaseDao.findOne unchanged.
        return new BaseDao<RelationShip>(context, RelationShip.class).findOne(where,
                orderBy, asc);
    }

    /**
     * 按条件查询多个
     */
    public static List<RelationShip> findAllWhere(Context context,
                                                     String where, String orderBy, boolean asc) {
        // Same arguments as findOne, but forwards to findAllWhere.
        return new BaseDao<RelationShip>(context, RelationShip.class)
                .findAllWhere(where, orderBy, asc);
    }

    /**
     * 查询全部
     */
    public static List<RelationShip> findAll(Context context) {
        // Forwards to BaseDao.findAll with no condition.
        return new BaseDao<RelationShip>(context, RelationShip.class).findAll();
    }

}
