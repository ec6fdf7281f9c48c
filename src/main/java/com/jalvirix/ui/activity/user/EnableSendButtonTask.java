package com.jalvirix.ui.activity.user;

/**
 * Posted by BackPassStep1Activity.openNameStep when the checked account has a real name to
 * confirm: the flow goes on to step 2.
 */
class EnableSendButtonTask implements Runnable {
    final BackPassStep1Activity activity;

    EnableSendButtonTask(BackPassStep1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new BackPassStep1GoToStep2(activity).run();
    }
}
