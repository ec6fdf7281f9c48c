/*
 * Builds AutoPickActivity's suggestions from hospitals in the current city or from all
 * departments, depending on mode. It then computes pinyin sets and sends message 3 for
 * AutoPickHandler to bind them. The hospital query is always limited to the city id of
 * AppLocation's current area.
 */
package com.jalvirix.ui.activity.records;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.PinyinUtils;
import com.jalvirix.dao.DepartmentDao;
import com.jalvirix.dao.HospitalDao;
import com.jalvirix.entities.AppLocation;
import com.jalvirix.entities.Department;
import com.jalvirix.entities.Hospital;

import java.util.ArrayList;
import java.util.List;

class AutoPickLoadTask implements Runnable {

    final AutoPickActivity activity;

    AutoPickLoadTask(AutoPickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        //模糊搜索
        if (this.activity.mode == 0) {
            List<Hospital> fits = new ArrayList<>();

            // A "filter" extra equal to the string "filter" narrows the list to hospitals with
            // ismedicalcard '1'. An absent or different extra keeps every hospital in the city.
            String filter = this.activity.getIntent().getStringExtra("filter");
            // The city uid is placed directly inside quotes, so uid 42 gives the clause
            // cityid='42'.
            String whereClause = "cityid='" + AppLocation.getInstance().area.uid + "'";
            if ("filter".equals(filter)) {
                //附约采集只选择建卡医院
                whereClause +=  " AND ismedicalcard='1'";
                fits = HospitalDao.query(this.activity, whereClause, null, false);
            } else {
                fits = HospitalDao.query(this.activity, whereClause, null, false);
            }
            for (final Hospital hospital : fits) {
                Logger.debug("AutoPickActivity", hospital.toString());
                this.activity.suggestions.add(hospital.name);
            }
        } else {
            // Any mode other than 0 lists every department name, with no city limit.
            List<Department> departments = DepartmentDao.queryAll(this.activity);
            for (Department department : departments) {
                this.activity.suggestions.add(department.name);
            }
        }
        // This runs after either branch, so the pinyin sets cover the whole suggestions list
        // before message 3 is sent.
        this.activity.selectionSets = PinyinUtils.toPinyinSets(this.activity.suggestions);
        this.activity.handler.sendEmptyMessageDelayed(3, 0);
    }
}
