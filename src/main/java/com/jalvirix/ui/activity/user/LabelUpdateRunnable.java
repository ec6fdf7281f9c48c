/*
 * Shows the sent gender value in genderView on handler2 and broadcasts currentFamily through
 * EventBus. The shown text can differ from the gender stored from the reply.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.core.EventBus;

class LabelUpdateRunnable implements Runnable {
    final LabelUpdateCallback callback;

    LabelUpdateRunnable(LabelUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.genderView.setText(callback.value);
        EventBus.getInstance().notifyFamilyChanged(true, FriendInfoActivity.currentFamily);
    }
}
