/*
 * Shows a fully loaded followed list. A new AttentionAdapter is built around the current
 * attentionList and set on listView. The empty view is then updated from that list, and the
 * pull-to-refresh animation ends.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.ui.adapter.AttentionAdapter;

class MyAttentionSuccessTask implements Runnable {

    final MyAttentionResponseCallback callback;

    MyAttentionSuccessTask(MyAttentionResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.adapter = new AttentionAdapter(callback.activity, callback.activity.attentionList);
        callback.activity.listView.setAdapter(callback.activity.adapter);
        callback.activity.adapter.notifyDataSetChanged();
        callback.activity.updateEmptyView(callback.activity.attentionList);
        callback.activity.refreshListView.onRefreshComplete();

    }
}
