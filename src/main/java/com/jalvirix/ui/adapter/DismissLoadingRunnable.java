/*
 * Closes the message centre's loading dialog only when it exists, is showing and its activity is
 * not finishing; otherwise it does nothing.
 */
package com.jalvirix.ui.adapter;

class DismissLoadingRunnable implements Runnable {
    final MessageCentreAdapter adapter;

    DismissLoadingRunnable(MessageCentreAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (adapter.loadingDialog != null && adapter.loadingDialog.isShowing() && !adapter.activity.isFinishing()) {
            adapter.loadingDialog.dismiss();
        }
    }
}
