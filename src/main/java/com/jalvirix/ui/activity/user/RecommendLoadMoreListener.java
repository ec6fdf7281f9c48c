/*
 * Loads the next 10-row rank page for the current pager month when the list's last item becomes
 * visible.
 */
package com.jalvirix.ui.activity.user;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class RecommendLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final RecommendActivity activity;

    RecommendLoadMoreListener(RecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        // Skipped while a load runs or a pull refresh is active. Because of the pre-increment,
        // currentPage 0 requests page 1 and stays at 1.
        if (!activity.loading && !activity.listRefresh.isRefreshing()) {
            activity.loading = true;
            activity.loadRankPage(activity.pagerAdapter.getMonthKey(activity.pager.getCurrentItem()), ++activity.currentPage, 10);
        }
    }
}
