package com.jalvirix.ui.activity.user;

/**
 * Failure path of the first load: sets the empty view from the current reports and calls
 * pullListView.onRefreshComplete().
 */
class ExceptionReportRefreshTask implements Runnable {

    final ExceptionReportCallback callback;

    ExceptionReportRefreshTask(ExceptionReportCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.toggleEmptyView(callback.activity.reports);
        callback.activity.pullListView.onRefreshComplete();
    }
}
