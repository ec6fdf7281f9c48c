/*
 * Runnable that reloads MedicalActivity's local records through loadLocalRecords when run.
 */
package com.jalvirix.ui.activity.records;

class ReloadRunnable implements Runnable {
    final MedicalActivity activity;

    ReloadRunnable(MedicalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadLocalRecords();
    }
}
