/*
 * Runs on handler2 after a failed pull-to-refresh. It sets the empty view from the activity's
 * reports list and ends the pull list's refresh.
 */
package com.jalvirix.ui.activity.user;

class ExceptionReportRefreshFailTask implements Runnable {

    final ExceptionReportRefreshCallback callback;

    ExceptionReportRefreshFailTask(ExceptionReportRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.toggleEmptyView(callback.activity.reports);
        callback.activity.pullListView.onRefreshComplete();
    }
}
