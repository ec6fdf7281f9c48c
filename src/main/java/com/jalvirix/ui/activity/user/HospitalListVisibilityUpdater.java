/*
 * Shows either the hospital list or the unsupported placeholder, never both, based on
 * activity.hospitals. Null or empty shows only the placeholder. The field is read when this runs,
 * so it reflects whichever load set it last.
 */
package com.jalvirix.ui.activity.user;

import android.view.View;

import com.jalvirix.R;

/**
 * Toggles between the hospital list and the "no supported hospitals" placeholder.
 */
class HospitalListVisibilityUpdater implements Runnable {
    final ChooseHospitalActivity activity;

    HospitalListVisibilityUpdater(ChooseHospitalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.hospitals != null && !activity.hospitals.isEmpty()) {
            activity.findViewById(R.id.hospital_listview).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.layout_unsurpport).setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.hospital_listview).setVisibility(View.GONE);
            activity.findViewById(R.id.layout_unsurpport).setVisibility(View.VISIBLE);
        }
    }
}
