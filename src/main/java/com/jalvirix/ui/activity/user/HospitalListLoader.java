/*
 * Builds a hospital filter from the activity's cityId and the label it was opened with. It then
 * picks all hospitals, no list or a filtered query, and shows the result. A non-empty result fills
 * the list, creating the adapter on first use and refilling it after that. A null or empty result
 * still sets hospitals, then calls loadHospitalsLater().
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.R;
import com.jalvirix.entities.Hospital;

import java.util.List;

/**
 * Loads hospital list from DB via a SQL WHERE clause, then populates the adapter.
 */
class HospitalListLoader implements Runnable {
    final ChooseHospitalActivity activity;

    HospitalListLoader(ChooseHospitalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Example: cityId 5 with the registration label gives cityId='5' AND isorder='1'. The
        // three report labels add the same three-flag test, and a label matching none keeps the
        // city-only filter.
        String where = "cityId='" + activity.cityId + "'";
        if (activity.isLabelEquals(activity.getString(R.string.report_scan))) {
            where = where + " AND (ismedicalcard='1' OR isbarcode='1' OR isMobile='1')";
        } else if (activity.isLabelEquals(activity.getString(R.string.report_phone_scan))) {
            where = where + " AND (ismedicalcard='1' OR isbarcode='1' OR isMobile='1')";
        } else if (activity.isLabelEquals(activity.getString(R.string.report_medical_card))) {
            where = where + " AND (ismedicalcard='1' OR isbarcode='1' OR isMobile='1')";
        } else if (activity.isLabelEquals(activity.getString(R.string.medical_report))) {
            where = "ischeckup='1' AND cityId='" + activity.cityId + "'";
        } else if (activity.isLabelEquals(activity.getString(R.string.report_remaind))) {
            where = "(ismedicalcard='1' OR isbarcode='1' OR isMobile='1') AND cityId='" + activity.cityId + "'";
        } else if (activity.isLabelEquals(activity.getString(R.string.order_registration))) {
            where = where + " AND isorder='1'";
        }
        // cityId -1: all hospitals, except checkup (none) and registration (queried with the -1 city)
        List<Hospital> list;
        if (activity.cityId == -1 && !activity.isLabelEquals(activity.getString(R.string.order_registration))
                && !activity.isLabelEquals(activity.getString(R.string.medical_report))) {
            list = com.jalvirix.dao.HospitalDao.queryAll(activity);
        } else if (activity.cityId == -1 && (activity.cityId != -1
                || !activity.isLabelEquals(activity.getString(R.string.order_registration)))) {
            // Reached only with cityId -1 and the registration or medical report label. There
            // cityId != -1 is false, so the test reduces to "not registration", and only medical
            // report gets a null list.
            list = null;
        } else {
            // Sorted on the level column; with cityId -1 and registration, the filter reads
            // cityId='-1' AND isorder='1'.
            list = com.jalvirix.dao.HospitalDao.query(activity, where, "level", false);
        }
        activity.hospitals = list;
        if (list != null && !list.isEmpty()) {
            // The adapter is built once; later runs hand it the new list and notify it.
            if (activity.hospitalAdapter == null) {
                activity.hospitalAdapter = new com.jalvirix.ui.adapter.HospitalAdapter(activity, list);
                activity.hospitalListView.setAdapter(activity.hospitalAdapter);
            } else {
                activity.hospitalAdapter.setHospitals(list);
                activity.hospitalAdapter.notifyDataSetChanged();
            }
        } else {
            activity.loadHospitalsLater();
        }
    }
}
