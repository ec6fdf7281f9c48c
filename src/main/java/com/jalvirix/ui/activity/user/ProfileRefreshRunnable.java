package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.EventNotifier;

class ProfileRefreshRunnable implements Runnable {
    final ProfileRefreshCallback callback;

    ProfileRefreshRunnable(ProfileRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.idCardView.setText(callback.value);
        callback.activity.genderView.setText(FriendInfoActivity.currentFamily.genderText);
        callback.activity.birthdayView.setText(FriendInfoActivity.currentFamily.birthday);
        EventNotifier.getInstance().post(true, FriendInfoActivity.currentFamily);
    }
}
