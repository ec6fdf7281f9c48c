/*
 * Drives the result activity's progress bar with self-rescheduling messages: what 0 advances it
 * one step every 100 ms, and any other what fills it, hides it and stops the ticks.
 */
package com.jalvirix.ui.activity.records;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ProgressHandler extends Handler {
    final ObtainRecordResultActivity activity;

    ProgressHandler(ObtainRecordResultActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            // Example: starting from 0, the bar shows 0 through 90 over about 9 seconds; after
            // showing 90 the field holds 91 and the ticks stop.
            if (activity.progress <= 90) {
                activity.progressBar.setProgress(activity.progress++);
                // Clearing pending what-0 messages first keeps only one tick chain running even
                // when several were sent.
                removeMessages(0);
                sendEmptyMessageDelayed(0, 100L);
            }
        } else {
            activity.progress = 100;
            activity.progressBar.setProgress(activity.progress);
            activity.progressBar.setVisibility(View.GONE);
            removeMessages(0);
        }
    }
}
