/*
 * Runnable whose run does nothing; the held activity is not read.
 */
package com.jalvirix;

class NoOpRunnable implements Runnable {
    final MainActivity mActivity;

    NoOpRunnable(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {

    }
}
