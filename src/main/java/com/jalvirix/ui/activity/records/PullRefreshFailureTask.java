/*
 * Runs on the main thread after a failed refresh: it checks the empty state again for the current
 * records and ends the refresh indicator.
 */
package com.jalvirix.ui.activity.records;

class PullRefreshFailureTask implements Runnable {

    final PullRefreshCallback parent;

    PullRefreshFailureTask(PullRefreshCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.activity.updateEmptyState(this.parent.activity.records);
        this.parent.activity.refreshListView.onRefreshComplete();
    }
}
