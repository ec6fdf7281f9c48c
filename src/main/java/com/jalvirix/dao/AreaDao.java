/*
 * Static access to stored Area rows; each method builds a new BaseDao for Area and forwards its
 * arguments, so no state is kept between calls.
 */
package com.jalvirix.dao;

import android.content.Context;

import com.jalvirix.entities.Area;

import java.util.List;

public class AreaDao {
    /**
     * Arguments go to BaseDao.findOne as given; how where, orderBy and asc are applied is decided
     * there.
     */
    public static Area findOne(Context context, String where, String orderBy, boolean asc) {
        return new BaseDao<Area>(context, Area.class).findOne(where, orderBy, asc);
    }

    public static List<Area> findAll(Context context) {
        return new BaseDao<Area>(context, Area.class).findAll();
    }

    public static List<Area> findAllWhere(Context context, String where,
                                          String orderBy, boolean asc) {
        return new BaseDao<Area>(context, Area.class).findAllWhere(where,
                orderBy, asc);
    }

    public static void save(Context context, Area zt) {
        new BaseDao<Area>(context, Area.class).save(zt);
    }

    /**
     * updateColumns is forwarded as an array to BaseDao.update together with the entity.
     */
    @SuppressWarnings("unchecked")
    public static void update(Context context, Area zt, String... updateColumns) {
        new BaseDao<Area>(context, Area.class).update(zt, updateColumns);
    }

    public static void replaceAll(Context context, List<Area> fns) {
        new BaseDao<Area>(context, Area.class).replaceAll(fns);
    }

    public static void delete(Context context, Area fav) {
        new BaseDao<Area>(context, Area.class).delete(fav);
    }
}
