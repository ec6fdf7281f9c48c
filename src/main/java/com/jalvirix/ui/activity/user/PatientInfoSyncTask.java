/*
 * When run, passes the position and payload fixed at construction to
 * EventBus.getInstance().notifyResult, so it can be posted and run later.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.core.EventBus;

/**
 * Passes a position and a payload to EventBus.
 */
class PatientInfoSyncTask implements Runnable {
    final ChoosePatientActivity activity;
    final int position;
    final String payload;

    PatientInfoSyncTask(ChoosePatientActivity activity, int position, String payload) {
        this.activity = activity;
        this.position = position;
        this.payload = payload;
    }

    @Override
    public void run() {
        EventBus.getInstance().notifyResult(position, payload);
    }
}
