package com.jalvirix.ui.activity.user;

/**
 * Step 2 of the password recovery was answered "0" (the name matches the account): the loading
 * dialog closes and the flow goes on to setting the new password.
 */
class DismissLoadingTask implements Runnable {

    final BackPassStep2Activity activity;

    DismissLoadingTask(BackPassStep2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideLoadingDialog();
        new BackPassStep2GoToStep3(activity).run();
    }
}
