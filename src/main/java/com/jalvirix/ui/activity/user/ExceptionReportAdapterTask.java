package com.jalvirix.ui.activity.user;

import com.jalvirix.ui.adapter.ExceptionReportAdapter;

/**
 * Builds a fresh adapter around reports on every run and binds it to listView. Then it refreshes
 * the empty view and calls pullListView.onRefreshComplete().
 */
class ExceptionReportAdapterTask implements Runnable {

    final ExceptionReportCallback callback;

    ExceptionReportAdapterTask(ExceptionReportCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.adapter = new ExceptionReportAdapter(
                callback.activity, callback.activity.reports);
        callback.activity.listView.setAdapter(callback.activity.adapter);
        callback.activity.adapter.notifyDataSetChanged();
        callback.activity.toggleEmptyView(callback.activity.reports);
        callback.activity.pullListView.onRefreshComplete();
    }
}
