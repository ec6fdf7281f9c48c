/*
 * Runs on handler2 after a successful name change. It puts the new value into both the friend-name
 * and real-name views, then broadcasts currentFamily through EventBus.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.core.EventBus;

class AddressUpdateRunnable implements Runnable {
    final AddressUpdateCallback callback;

    AddressUpdateRunnable(AddressUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.friendNameView.setText(callback.value);
        callback.activity.realNameView.setText(callback.value);
        EventBus.getInstance().notifyFamilyChanged(true, FriendInfoActivity.currentFamily);
    }
}
