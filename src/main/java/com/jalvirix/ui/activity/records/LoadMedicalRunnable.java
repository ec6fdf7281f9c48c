/*
 * Wraps MedicalActivity.loadRecordInfo in a Runnable so the load can be posted or run later.
 */
package com.jalvirix.ui.activity.records;

class LoadMedicalRunnable implements Runnable {
    final MedicalActivity activity;

    LoadMedicalRunnable(MedicalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadRecordInfo();
    }
}
