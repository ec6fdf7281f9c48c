package com.jalvirix.ui.activity.user;

class MyCollectRefreshFailureTask implements Runnable {
    final MyCollectRefreshCallback callback;

    MyCollectRefreshFailureTask(MyCollectRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only stops the refresh spinner. The list, the cache and the empty view stay unchanged.
        callback.activity.refreshListView.onRefreshComplete();
    }
}
