/*
 * Runnable posted by hideCrowdedDialog; it dismisses the session dialog only while one is showing
 * and the activity is not finishing.
 */
package com.jalvirix.ui.base;

class HideCrowdedDialogTask implements Runnable {
    final BaseActivity2 activity;

    HideCrowdedDialogTask(BaseActivity2 baseActivity2) {
        this.activity = baseActivity2;
    }

    @Override
    public void run() {
        if (!this.activity.isFinishing() && this.activity.crowdedDialog != null && this.activity.crowdedDialog.isShowing()) {
            this.activity.crowdedDialog.dismiss();
        }
    }
}
