/*
 * Shows the sent ID card value along with the gender and birthday of the reply-derived
 * currentFamily, all on handler2. It then broadcasts the member through EventBus.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.core.EventBus;

class ProfileRefreshRunnable implements Runnable {
    final ProfileRefreshCallback callback;

    ProfileRefreshRunnable(ProfileRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.idCardView.setText(callback.value);
        callback.activity.genderView.setText(FriendInfoActivity.currentFamily.gender);
        callback.activity.birthdayView.setText(FriendInfoActivity.currentFamily.birthday);
        EventBus.getInstance().notifyFamilyChanged(true, FriendInfoActivity.currentFamily);
    }
}
