/*
 * Runnable posted by hideLoadingDialog; it dismisses the shared loading dialog only when one
 * exists, is showing and the activity is not finishing.
 */
package com.jalvirix.ui.base;

class HideLoadingTask implements Runnable {
    final BaseActivity2 activity;

    HideLoadingTask(BaseActivity2 baseActivity2) {
        this.activity = baseActivity2;
    }

    @Override
    public void run() {
        if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing() && !this.activity.isFinishing()) {
            this.activity.loadingDialog.dismiss();
        }
    }
}
