package com.jalvirix.ui.activity.user;

class ShowQuickListTask implements Runnable {
    final QuickToRegisterCallback callback;

    ShowQuickListTask(QuickToRegisterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // refreshListView.onRefreshComplete() runs on both branches. The adapter gets new data only when the
        // response list is non-empty, so an empty result keeps the old rows.
        if (callback.activity.pendingEntities.size() != 0) {
            callback.activity.refreshListView.onRefreshComplete();
            callback.activity.adapter.setEntities(callback.activity.pendingEntities);
        } else {
            callback.activity.refreshListView.onRefreshComplete();
        }
    }
}
