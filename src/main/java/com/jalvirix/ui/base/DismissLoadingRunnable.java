/*
 * Closes the shared loading dialog on handler2's thread, but only when it exists, is showing and
 * the screen is not finishing; onDestroy handles a finishing screen.
 */
package com.jalvirix.ui.base;

class DismissLoadingRunnable implements Runnable {
    final BaseActivity activity;

    DismissLoadingRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(this.activity.loadingDialog2 != null) {
            if(this.activity.loadingDialog2.isShowing()) {
                if(!this.activity.isFinishing()) {
                    this.activity.loadingDialog2.dismiss();
                }
            }
        }
    }
}
