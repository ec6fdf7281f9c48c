/*
 * Leaves the adapter rows and the loading flag unchanged, unlike ShowRecommendListRunnable, which
 * also clears loading.
 */
package com.jalvirix.ui.activity.user;

/**
 * Runnable that does nothing but call listRefresh.onRefreshComplete().
 */
class StopRefreshRunnable implements Runnable {
    final RecommendActivity activity;

    StopRefreshRunnable(RecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.listRefresh.onRefreshComplete();
    }
}
