/*
 * Updates the screen after the insurance card is removed. It hides the card layout, shows the
 * add-insurance button, and sets completeInfoButton to the infoCompletion of the replaced
 * currentFamily. It then broadcasts that member through EventBus. The activity is reached through
 * callback, its confirm listener, and that listener's dialog listener.
 */
package com.jalvirix.ui.activity.user;

import android.view.View;

import com.jalvirix.common.core.EventBus;

class DeleteCardRunnable implements Runnable {
    final DeleteCardCallback callback;

    DeleteCardRunnable(DeleteCardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.listener.listener.activity.insuranceCardLayout.setVisibility(View.GONE);
        callback.listener.listener.activity.addInsuranceButton.setVisibility(View.VISIBLE);
        callback.listener.listener.activity.completeInfoButton.setText(FriendInfoActivity.currentFamily.infoCompletion);
        EventBus.getInstance().notifyFamilyChanged(true, FriendInfoActivity.currentFamily);
    }
}
