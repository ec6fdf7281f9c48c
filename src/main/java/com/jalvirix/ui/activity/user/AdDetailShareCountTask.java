package com.jalvirix.ui.activity.user;

import com.jalvirix.dao.CollectDao;

/**
 * The ad was shared: its share count goes up by one, on screen and in its stored entry.
 */
class AdDetailShareCountTask implements Runnable {

    final AdDetailShareCallback callback;

    AdDetailShareCountTask(AdDetailShareCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AdDetailInfoActivity activity = callback.activity;
        int shareCount = UpdateViewTask.toInt(activity.userInfo.bsCountOfShare) + 1;
        activity.userInfo.bsCountOfShare = String.valueOf(shareCount);
        activity.shareCountView.setText(UpdateViewTask.formatCount(shareCount));
        CollectDao.update(activity, activity.userInfo, "bsCountOfShare");
    }
}
