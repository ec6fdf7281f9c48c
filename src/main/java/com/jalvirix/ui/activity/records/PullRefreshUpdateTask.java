/*
 * Ends the pull-to-refresh. Only when the refresh found matching records does it replace the
 * adapter's entities with pendingRecords.
 */
package com.jalvirix.ui.activity.records;

class PullRefreshUpdateTask implements Runnable {

    final PullRefreshCallback parent;

    PullRefreshUpdateTask(PullRefreshCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (this.parent.activity.pendingRecords.size() != 0) {
            this.parent.activity.refreshListView.onRefreshComplete();
            this.parent.activity.adapter.setEntities(this.parent.activity.pendingRecords);
        } else {
            // With no matches the adapter keeps showing the previous records.
            this.parent.activity.refreshListView.onRefreshComplete();
        }
    }
}
