/*
 * Runs after the followed-list request fails. It updates the empty view from the unchanged
 * attentionList and ends the pull-to-refresh animation.
 */
package com.jalvirix.ui.activity.user;

class MyAttentionFailureTask implements Runnable {

    final MyAttentionResponseCallback callback;

    MyAttentionFailureTask(MyAttentionResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.updateEmptyView(callback.activity.attentionList);
        callback.activity.refreshListView.onRefreshComplete();
    }
}
