package com.jalvirix.ui.activity.user;

class ExceptionIndexListUpdateTask implements Runnable {

    final ExceptionIndexCallback2 callback;

    ExceptionIndexListUpdateTask(ExceptionIndexCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Both branches call refreshListView.onRefreshComplete(). The adapter gets data only when the list is
        // non-empty, so an empty reply leaves its old rows.
        if (callback.activity.allIndexList.size() != 0) {
            callback.activity.refreshListView.onRefreshComplete();
            callback.activity.adapter.updateData(callback.activity.allIndexList);
        } else {
            callback.activity.refreshListView.onRefreshComplete();
        }
    }
}
