/*
 * Ends the list's pull-to-refresh indicator; finishRefresh posts it after each list load.
 */
package com.jalvirix.ui.activity.message;

class RefreshCompleteRunnable implements Runnable {

    final MessageBaseActivity activity;

    RefreshCompleteRunnable(MessageBaseActivity messageBaseActivity) {
        super();
        this.activity = messageBaseActivity;
    }

    @Override
    public void run() {
        activity.listView.onRefreshComplete();
    }
}
