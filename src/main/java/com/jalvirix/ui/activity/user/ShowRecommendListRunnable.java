/*
 * Shows a loaded rank page in RecommendActivity. It stops the refresh indicator, replaces the
 * adapter's rows when currentPage is 0 or appends them otherwise, and then clears loading.
 */
package com.jalvirix.ui.activity.user;

import java.util.List;

class ShowRecommendListRunnable implements Runnable {
    final RecommendActivity activity;
    final List list;

    ShowRecommendListRunnable(RecommendActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void run() {
        activity.listRefresh.onRefreshComplete();
        // 刷新 ListView , 如果是第一页直接重设, 否则加入队尾
        if (activity.currentPage == 0) {
            ((RecommendActivity.RankingAdapter) activity.adapter).replaceAll(list);
        } else {
            ((RecommendActivity.RankingAdapter) activity.adapter).appendAll(list);
        }
        // Cleared last, so load-more and pull refresh can start another request only after these
        // rows are in place.
        activity.loading = false;
    }
}
