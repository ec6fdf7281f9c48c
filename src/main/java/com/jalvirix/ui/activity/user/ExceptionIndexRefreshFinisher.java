package com.jalvirix.ui.activity.user;

/** Updates the empty state and finishes the pull-to-refresh on the UI thread. */
class ExceptionIndexRefreshFinisher implements Runnable {
    final ExceptionIndexCallback callback;

    ExceptionIndexRefreshFinisher(ExceptionIndexCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The empty state is computed from indexList as it stood before the failed request.
        callback.activity.updateEmptyState(callback.activity.indexList);
        callback.activity.refreshListView.onRefreshComplete();
    }
}
