/*
 * Switches the result activity to its failure panel, hides the success and error panels, and sends
 * message 1 to handler8 after 100 ms.
 */
package com.jalvirix.ui.activity.records;

import android.view.View;

class ShowFailurePanelRunnable implements Runnable {
    final ObtainRecordResultActivity activity;

    ShowFailurePanelRunnable(ObtainRecordResultActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.handler8.sendEmptyMessageDelayed(1, 100L);
        activity.failureLayout.setVisibility(View.VISIBLE);
        activity.successLayout.setVisibility(View.GONE);
        activity.errorLayout.setVisibility(View.GONE);
    }
}
