/*
 * Fills the activity's suggestions with hospital names or department names, depending on mode. It
 * then builds pinyin sets for those names and sends message 3 so the handler binds them to the
 * adapter.
 */
package com.jalvirix.ui.activity.records;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.PinyinUtils;
import com.jalvirix.dao.DepartmentDao;
import com.jalvirix.dao.HospitalDao;
import com.jalvirix.entities.Department;
import com.jalvirix.entities.Hospital;

import java.util.List;

class AutoPick2MedicalCardLoadTask implements Runnable {

    final AutoPick2MedicalCardActivity activity;

    AutoPick2MedicalCardLoadTask(AutoPick2MedicalCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        //模糊搜索
        if (activity.mode == 0) {
            //查出可以建卡的医院
            List<Hospital> fits = HospitalDao.query(activity, "ismedicalcard='1'", null, false);
            // Mode 0 lists only hospitals whose ismedicalcard column is '1'. Any other mode lists
            // every department.
            for (final Hospital hospital : fits) {
                Logger.debug("AutoPick2MedicalCardActivity", hospital.toString());
                activity.suggestions.add(hospital.name);
            }
        } else {
            List<Department> departments = DepartmentDao.queryAll(activity);
            for (Department department : departments) {
                activity.suggestions.add(department.name);
            }
        }
        // This runs after either branch, so the pinyin sets are built from the full suggestions
        // list that the handler will show.
        activity.selectionSets = PinyinUtils.toPinyinSets(activity.suggestions);
        // Message 3 with zero delay hands the results to AutoPick2MedicalCardHandler, which
        // changes the adapter on its own looper.
        activity.handler.sendEmptyMessageDelayed(3, 0);
    }
}
