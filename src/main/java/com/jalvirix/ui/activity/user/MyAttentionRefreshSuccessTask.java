/*
 * Finishes a successful refresh. The refresh animation always stops, but the adapter receives
 * cachedList only when it holds entries, so an empty reply keeps the rows already shown.
 */
package com.jalvirix.ui.activity.user;

class MyAttentionRefreshSuccessTask implements Runnable {

    final MyAttentionRefreshCallback callback;

    MyAttentionRefreshSuccessTask(MyAttentionRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.activity.cachedList.size() != 0) {
            callback.activity.refreshListView.onRefreshComplete();
            //每当数据更新（下拉或者上拉的时候），使用更新数据的方法
            callback.activity.adapter.updateData(callback.activity.cachedList);
        } else {
            callback.activity.refreshListView.onRefreshComplete();
        }
    }
}
