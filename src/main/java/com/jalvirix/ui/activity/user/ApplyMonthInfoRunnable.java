/*
 * Applies a fetched month summary to RecommendActivity's current pager item and then requests that
 * month's rank page, or only hides the loading dialog if the user has moved to another month.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.entities.RecMonthInfo;

class ApplyMonthInfoRunnable implements Runnable {
    final RecommendActivity activity;
    final RecMonthInfo info;

    ApplyMonthInfoRunnable(RecommendActivity activity, RecMonthInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void run() {
        if (activity.pagerAdapter.getMonthKey(activity.pager.getCurrentItem()).equals(info.month)) {
            activity.pagerAdapter.setMonthRank(activity.pager.getCurrentItem(), info);
            // Set before loadRankPage so the load-more and pull-refresh listeners start nothing
            // new until ShowRecommendListRunnable clears it.
            activity.loading = true;
            activity.loadRankPage(activity.pagerAdapter.getMonthKey(activity.pager.getCurrentItem()), activity.currentPage, 10);
        } else {
            activity.hideLoadingDialog();
        }
    }
}
