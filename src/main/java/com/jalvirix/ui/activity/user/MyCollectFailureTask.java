/*
 * Runs when the collection list fails to load. It hides the loading dialog, updates the empty view
 * from the existing collectedList, and ends the refresh animation.
 */
package com.jalvirix.ui.activity.user;

class MyCollectFailureTask implements Runnable {
    final MyCollectResponseCallback callback;

    MyCollectFailureTask(MyCollectResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.hideLoadingDialog();
        callback.activity.updateEmptyView(callback.activity.collectedList);
        callback.activity.refreshListView.onRefreshComplete();
    }
}
