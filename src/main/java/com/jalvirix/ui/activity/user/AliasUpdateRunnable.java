/*
 * Shows the new blood type on handler2. When CommonUtils.isBlank judges the sent value blank, the
 * view gets empty text instead. It then broadcasts currentFamily through EventBus.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.utils.CommonUtils;

class AliasUpdateRunnable implements Runnable {
    final AliasUpdateCallback callback;

    AliasUpdateRunnable(AliasUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!CommonUtils.isBlank(callback.value)) {
            callback.activity.bloodTypeView.setText(callback.value);
        } else {
            callback.activity.bloodTypeView.setText("");
        }
        EventBus.getInstance().notifyFamilyChanged(true, FriendInfoActivity.currentFamily);
    }
}
