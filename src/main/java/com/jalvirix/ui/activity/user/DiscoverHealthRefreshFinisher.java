/*
 * Ends the pull-to-refresh animation when run; each health-list callback posts it through
 * postFinishRefresh before anything else.
 */
package com.jalvirix.ui.activity.user;

/** Finishes the pull-to-refresh on the UI thread. */
class DiscoverHealthRefreshFinisher implements Runnable {
    final DiscoverHealthItemFragment fragment;

    DiscoverHealthRefreshFinisher(DiscoverHealthItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshListView.onRefreshComplete();
    }
}
