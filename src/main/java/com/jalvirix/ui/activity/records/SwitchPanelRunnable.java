/*
 * Chooses the result activity's visible panel from a status code and, for each code it handles,
 * sends message 1 to handler8 after 100 ms.
 */
package com.jalvirix.ui.activity.records;

import android.view.View;

class SwitchPanelRunnable implements Runnable {
    final ObtainRecordResultActivity activity;
    final int state;

    SwitchPanelRunnable(ObtainRecordResultActivity activity, int state) {
        this.activity = activity;
        this.state = state;
    }

    public void run() {
        // Status 0 shows the success panel, 3 the error panel and 4 the failure panel, with the
        // other two hidden each time; any other code, such as 1, changes nothing and sends no
        // message.
        if (state == 0) {
            activity.handler8.sendEmptyMessageDelayed(1, 100L);
            activity.successLayout.setVisibility(View.VISIBLE);
            activity.failureLayout.setVisibility(View.GONE);
            activity.errorLayout.setVisibility(View.GONE);
        } else if (state == 3) {
            activity.handler8.sendEmptyMessageDelayed(1, 100L);
            activity.failureLayout.setVisibility(View.GONE);
            activity.successLayout.setVisibility(View.GONE);
            activity.errorLayout.setVisibility(View.VISIBLE);
        } else if (state == 4) {
            activity.handler8.sendEmptyMessageDelayed(1, 100L);
            activity.failureLayout.setVisibility(View.VISIBLE);
            activity.successLayout.setVisibility(View.GONE);
            activity.errorLayout.setVisibility(View.GONE);
        }
    }

}
