/*
 * Shows a fully loaded collection. A new CollectAdapter is built around the current collectedList
 * and set on listView. The empty view is updated from the same list, and the pull-to-refresh
 * animation ends.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.ui.adapter.CollectAdapter;

class MyCollectSuccessTask implements Runnable {
    final MyCollectResponseCallback callback;

    MyCollectSuccessTask(MyCollectResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.adapter = new CollectAdapter(callback.activity, callback.activity.collectedList);
        callback.activity.listView.setAdapter(callback.activity.adapter);
        callback.activity.adapter.notifyDataSetChanged();
        callback.activity.updateEmptyView(callback.activity.collectedList);
        callback.activity.refreshListView.onRefreshComplete();
    }
}
