/*
 * Shows the mobile number and infoCompletion from the reply-derived currentFamily on handler2,
 * then broadcasts the member through EventBus.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.core.EventBus;

class ProfileUpdateRunnable implements Runnable {
    final ProfileUpdateCallback callback;

    ProfileUpdateRunnable(ProfileUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.mobileView.setText(FriendInfoActivity.currentFamily.mobile);
        callback.activity.completeInfoButton.setText(FriendInfoActivity.currentFamily.infoCompletion);
        EventBus.getInstance().notifyFamilyChanged(true, FriendInfoActivity.currentFamily);
    }
}
