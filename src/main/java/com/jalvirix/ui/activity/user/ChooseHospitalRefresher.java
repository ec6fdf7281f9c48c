/*
 * When run, calls showLastHospital() on the ChooseHospitalActivity it holds, on whichever thread
 * runs it.
 */
package com.jalvirix.ui.activity.user;

/**
 * Runs ChooseHospitalActivity.showLastHospital() when posted.
 */
class ChooseHospitalRefresher implements Runnable {
    final ChooseHospitalActivity activity;

    ChooseHospitalRefresher(ChooseHospitalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showLastHospital();
    }
}
