package com.jalvirix.ui.activity.user;

/**
 * Closes the loading dialog of step 2 of the password recovery.
 */
class DismissLoadingTask implements Runnable {

    final BackPassStep2Activity activity;

    DismissLoadingTask(BackPassStep2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideLoadingDialog();
    }
}
