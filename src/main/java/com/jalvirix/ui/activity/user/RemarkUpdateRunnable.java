package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.EventNotifier;

class RemarkUpdateRunnable implements Runnable {
    final RemarkUpdateCallback callback;

    RemarkUpdateRunnable(RemarkUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (FriendInfoActivity.currentFamily.weight.equals("0") || FriendInfoActivity.currentFamily.weight.equals("0.0") || FriendInfoActivity.currentFamily.weight.equals("0.00")) {
            callback.activity.weightView.setText("");
        } else {
            callback.activity.weightView.setText(FriendInfoActivity.currentFamily.weight + "");
        }
        EventNotifier.getInstance().post(true, FriendInfoActivity.currentFamily);
    }
}
