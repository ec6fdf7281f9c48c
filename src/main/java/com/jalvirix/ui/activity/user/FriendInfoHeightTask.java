/*
 * Shows the updated height of currentFamily with a cm suffix, or empty text when the height is
 * "0", "0.0" or "0.00". It then notifies EventBus listeners with true and the member.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.core.EventBus;

class FriendInfoHeightTask implements Runnable {

    final FriendInfoEditHeightCallback callback;

    FriendInfoHeightTask(FriendInfoEditHeightCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // 身高为0时不显示
        if (FriendInfoActivity.currentFamily.height.equals("0")
                || FriendInfoActivity.currentFamily.height.equals("0.0")
                || FriendInfoActivity.currentFamily.height.equals("0.00")) {
            callback.activity.heightView.setText("");
        } else {
            // For example, a height of 170 is shown as 170cm.
            callback.activity.heightView.setText(FriendInfoActivity.currentFamily.height
                    + "cm");
        }
        EventBus.getInstance().notifyFamilyChanged(true, FriendInfoActivity.currentFamily);
    }
}
