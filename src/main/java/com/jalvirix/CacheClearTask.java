package com.jalvirix;

import com.jalvirix.common.tools.EventCenter;

class CacheClearTask implements Runnable {
    final MainActivity mActivity;

    CacheClearTask(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        EventCenter.getInstance().clearCache();
    }
}
