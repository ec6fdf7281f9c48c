/*
 * Runs after a failed quick-register refresh: it updates the empty view from the activity's
 * entities list and stops the pull-to-refresh indicator.
 */
package com.jalvirix.ui.activity.user;

class RefreshQuickListTask implements Runnable {
    final QuickToRegisterCallback callback;

    RefreshQuickListTask(QuickToRegisterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.updateEmptyView(callback.activity.entities);
        callback.activity.refreshListView.onRefreshComplete();
    }
}
