/*
 * Posted after a failed refresh. It updates the empty view from attentionList, not cachedList, and
 * stops the pull-to-refresh animation.
 */
package com.jalvirix.ui.activity.user;

class MyAttentionRefreshFailureTask implements Runnable {

    final MyAttentionRefreshCallback callback;

    MyAttentionRefreshFailureTask(MyAttentionRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.updateEmptyView(callback.activity.attentionList);
        callback.activity.refreshListView.onRefreshComplete();
    }
}
