/*
 * Runnable whose run only asks the shared EventBus instance to refresh.
 */
package com.jalvirix;

import com.jalvirix.common.core.EventBus;

class CacheClearTask implements Runnable {
    final MainActivity mActivity;

    CacheClearTask(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        EventBus.getInstance().refresh();
    }
}
