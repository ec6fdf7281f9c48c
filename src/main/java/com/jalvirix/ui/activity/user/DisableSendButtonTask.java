package com.jalvirix.ui.activity.user;

/**
 * Posted by BackPassStep1Activity.openNewPasswordStep when the checked account has no real name to
 * confirm: the flow skips step 2 and goes on to setting the new password.
 */
class DisableSendButtonTask implements Runnable {
    final BackPassStep1Activity activity;

    DisableSendButtonTask(BackPassStep1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new BackPassStep1GoToStep3(activity).run();
    }
}
