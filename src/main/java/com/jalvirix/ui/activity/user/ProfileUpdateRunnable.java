package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.EventNotifier;

class ProfileUpdateRunnable implements Runnable {
    final ProfileUpdateCallback callback;

    ProfileUpdateRunnable(ProfileUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.mobileView.setText(FriendInfoActivity.currentFamily.mobile);
        callback.activity.completeInfoButton.setText(FriendInfoActivity.currentFamily.summary);
        EventNotifier.getInstance().post(true, FriendInfoActivity.currentFamily);
    }
}
