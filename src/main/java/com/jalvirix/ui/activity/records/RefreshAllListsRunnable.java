/*
 * Ends the pull-to-refresh state on every list page the medical pager adapter holds.
 */
package com.jalvirix.ui.activity.records;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

class RefreshAllListsRunnable implements Runnable {
    final MedicalActivity activity;

    RefreshAllListsRunnable(MedicalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final Map<Integer, PullToRefreshListView> pageViews = activity.pagerAdapter.getPageViews();
        for (int i = 0, count = activity.pagerAdapter.getCount(); i < count; i++) {
            // Relies on the map holding a list for each index from 0 to getCount() - 1.
            pageViews.get(i).onRefreshComplete();
        }
    }
}
