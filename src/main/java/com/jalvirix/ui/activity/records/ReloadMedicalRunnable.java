/*
 * Runnable form of MedicalActivity.loadRecordInfo, the same call LoadMedicalRunnable makes.
 */
package com.jalvirix.ui.activity.records;

class ReloadMedicalRunnable implements Runnable {
    final MedicalActivity activity;

    ReloadMedicalRunnable(MedicalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadRecordInfo();
    }
}
