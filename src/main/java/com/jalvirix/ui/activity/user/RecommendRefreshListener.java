package com.jalvirix.ui.activity.user;

import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class RecommendRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final RecommendActivity activity;

    RecommendRefreshListener(RecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // A pull during a load starts no new request and only calls listRefresh.onRefreshComplete(). Otherwise
        // paging restarts at page 0, with 10 rows for the current pager item's month.
        if (!activity.loading) {
            activity.currentPage = 0;
            activity.loadRankPage(activity.pagerAdapter.getMonthKey(activity.pager.getCurrentItem()), activity.currentPage, 10);
        } else {
            activity.listRefresh.onRefreshComplete();
        }
    }
}
