/*
 * Loads the current user's family members with a raw SQL query and reads them into patients. It
 * then builds a FamilyAdapter with the preselected row taken from the launching intent and scrolls
 * the list to the top.
 */
package com.jalvirix.ui.activity.user;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.jalvirix.dao.FamilyDao;
import com.jalvirix.ui.adapter.FamilyAdapter;

/**
 * Loads the family member list from DB and populates the adapter.
 */
class PatientListLoader implements Runnable {
    final ChoosePatientActivity activity;

    PatientListLoader(ChoosePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The user id is escaped with sqlEscapeString. Rows with isregbyself set come first, then
        // rows by familyid, highest first.
        Cursor cursor = FamilyDao.rawQuery(activity,
                "select * from Family where userID=" + DatabaseUtils.sqlEscapeString(String.valueOf(activity.currentUser.getUserId()))
                        + " order by isregbyself desc,familyid desc");
        activity.patients = activity.readFamilies(cursor);
        // An empty list shows the empty state but still gets an adapter below.
        if (activity.patients.size() == 0) {
            activity.showEmptyState();
        } else {
            activity.updateSelfFlag(activity.patients);
        }
        String selectedId = activity.getIntent().getStringExtra("extra");
        // The "extra" value is the selected row as a decimal string. When it is absent the value
        // is -1; a non-numeric value makes parseInt throw NumberFormatException.
        int selected = selectedId == null ? -1 : Integer.parseInt(selectedId);
        activity.adapter = new FamilyAdapter(activity, activity.patients, selected);
        activity.listView.setAdapter(activity.adapter);
        activity.adapter.notifyDataSetChanged();
        activity.scrollListToTop(activity.listView, activity.adapter, activity.patients.size());
    }
}
