/*
 * Installs info as the shared currentFamily, then loads its headshot URL into friendIcon and shows
 * its infoCompletion on completeInfoButton. Unlike the update runnables in this package, it sends
 * no EventBus notice.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.entities.FamilyMember;

class InfoRefreshRunnable implements Runnable {
    final FriendInfoActivity activity;
    final FamilyMember info;

    InfoRefreshRunnable(FriendInfoActivity activity, FamilyMember info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void run() {
        // Assigned first, so any later reader of currentFamily sees the same object whose fields
        // are shown here.
        FriendInfoActivity.currentFamily = info;
        CommonUtils.displayImage(info.headshotUrl, activity.friendIcon);
        activity.completeInfoButton.setText(info.infoCompletion);
    }
}
