/*
 * Finishes a successful collection refresh and updates the empty view from collectedList, not
 * collectCache. The refresh animation always ends, and the adapter gets collectCache only when it
 * holds entries, so an empty reply keeps the current rows.
 */
package com.jalvirix.ui.activity.user;

class MyCollectRefreshSuccessTask implements Runnable {

    final MyCollectRefreshCallback callback;

    MyCollectRefreshSuccessTask(MyCollectRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.updateEmptyView(callback.activity.collectedList);
        if (callback.activity.collectCache.size() != 0) {
            callback.activity.refreshListView.onRefreshComplete();
            //每当数据更新（下拉或者上拉的时候），使用更新数据的方法
            callback.activity.adapter.updateData(callback.activity.collectCache);
        } else {
            callback.activity.refreshListView.onRefreshComplete();
        }
    }
}
