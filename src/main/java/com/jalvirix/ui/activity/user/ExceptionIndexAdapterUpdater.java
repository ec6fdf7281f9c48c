/*
 * Posted by ExceptionIndexCallback after it sets indexList. It builds a new ExceptionIndexAdapter
 * over that list, replacing any earlier adapter, then shows or hides the empty state for the list
 * and ends the pull-to-refresh.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.ui.adapter.ExceptionIndexAdapter;

/** Updates the adapter on the UI thread after successful response. */
class ExceptionIndexAdapterUpdater implements Runnable {
    final ExceptionIndexCallback callback;

    ExceptionIndexAdapterUpdater(ExceptionIndexCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.adapter = new ExceptionIndexAdapter(callback.activity, callback.activity.indexList);
        callback.activity.listView.setAdapter(callback.activity.adapter);
        callback.activity.adapter.notifyDataSetChanged();
        callback.activity.updateEmptyState(callback.activity.indexList);
        callback.activity.refreshListView.onRefreshComplete();
    }
}
