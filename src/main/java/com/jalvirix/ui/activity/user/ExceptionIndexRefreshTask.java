package com.jalvirix.ui.activity.user;

/**
 * Failure path: sets the empty view from indexList and calls refreshListView.onRefreshComplete().
 */
class ExceptionIndexRefreshTask implements Runnable {

    final ExceptionIndexCallback2 callback;

    ExceptionIndexRefreshTask(ExceptionIndexCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.updateEmptyState(callback.activity.indexList);
        callback.activity.refreshListView.onRefreshComplete();
    }
}
