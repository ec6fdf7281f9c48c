package com.jalvirix.ui.activity.user;

/**
 * Shows the registration's state on the cancel button: a cancelled registration (status "6")
 * cannot be cancelled again.
 */
class RegisterUpdateTask implements Runnable {

    static final String STATUS_CANCELLED = "6";

    final MyRegisterDetailActivity activity;

    RegisterUpdateTask(MyRegisterDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean cancelled = STATUS_CANCELLED.equals(activity.status);
        activity.completeButton.setEnabled(!cancelled);
        if (cancelled) {
            activity.completeButton.setText(com.jalvirix.R.string.a4_register_cancelled);
        }
    }
}
