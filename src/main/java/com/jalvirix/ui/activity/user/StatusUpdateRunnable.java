/*
 * Shows the sent relation in relationView on handler2 and broadcasts currentFamily through
 * EventBus. The derived gender is not shown here.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.core.EventBus;

class StatusUpdateRunnable implements Runnable {
    final StatusUpdateCallback callback;

    StatusUpdateRunnable(StatusUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.relationView.setText(callback.value);
        EventBus.getInstance().notifyFamilyChanged(true, FriendInfoActivity.currentFamily);
    }
}
