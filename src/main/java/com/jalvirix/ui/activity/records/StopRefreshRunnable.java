/*
 * Clears the refreshing state of the pull-to-refresh list it was built with, by calling
 * setRefreshing(false) when run.
 */
package com.jalvirix.ui.activity.records;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

class StopRefreshRunnable implements Runnable {
    final MedicalActivity.MedicalPagerAdapter pagerAdapter;
    final PullToRefreshListView listView;

    StopRefreshRunnable(MedicalActivity.MedicalPagerAdapter pagerAdapter, PullToRefreshListView listView) {
        this.pagerAdapter = pagerAdapter;
        this.listView = listView;
    }

    @Override
    public void run() {
        listView.setRefreshing(false);
    }
}
