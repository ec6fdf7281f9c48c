package com.jalvirix.ui.activity.user;

class ExceptionReportListUpdateTask implements Runnable {

    final ExceptionReportRefreshCallback callback;

    ExceptionReportListUpdateTask(ExceptionReportRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // pullListView.onRefreshComplete() runs on both branches. An empty reply leaves the adapter's old data
        // untouched.
        if (callback.activity.cachedReports.size() != 0) {
            callback.activity.pullListView.onRefreshComplete();
            callback.activity.adapter.updateData(callback.activity.cachedReports);
        } else {
            callback.activity.pullListView.onRefreshComplete();
        }
    }
}
