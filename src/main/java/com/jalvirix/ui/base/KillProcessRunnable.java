/*
 * Ends the app's own process at once when run; killProcessDelayed posts it with a 500 ms delay.
 */
package com.jalvirix.ui.base;

class KillProcessRunnable implements Runnable {
    final BaseActivity activity;

    KillProcessRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
