package com.jalvirix.ui.activity.user;

class MyCollectRefreshFailureTask implements Runnable {
    final MyCollectRefreshCallback callback;

    MyCollectRefreshFailureTask(MyCollectRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Stops the refresh spinner and steps back to the page that was not loaded, so the next
        // pull-up asks for it again. The list, the cache and the empty view stay unchanged.
        if (callback.activity.currentPage > 1) {
            callback.activity.currentPage--;
        }
        callback.activity.refreshListView.onRefreshComplete();
    }
}
