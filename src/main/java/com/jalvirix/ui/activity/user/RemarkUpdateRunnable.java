/*
 * Shows the stored weight on handler2, then broadcasts currentFamily through EventBus.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.core.EventBus;

class RemarkUpdateRunnable implements Runnable {
    final RemarkUpdateCallback callback;

    RemarkUpdateRunnable(RemarkUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The exact texts "0", "0.0" and "0.00" are shown as an empty field. Any other text, such
        // as "0.000" or "65", is shown as is. A null weight throws NullPointerException here.
        if (FriendInfoActivity.currentFamily.weight.equals("0") || FriendInfoActivity.currentFamily.weight.equals("0.0") || FriendInfoActivity.currentFamily.weight.equals("0.00")) {
            callback.activity.weightView.setText("");
        } else {
            callback.activity.weightView.setText(FriendInfoActivity.currentFamily.weight + "");
        }
        EventBus.getInstance().notifyFamilyChanged(true, FriendInfoActivity.currentFamily);
    }
}
