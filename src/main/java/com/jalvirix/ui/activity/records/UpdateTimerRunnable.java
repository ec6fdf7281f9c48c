/*
 * Starts a countdown on the fragment's verification view and stores the returned helper in
 * countDownHelper, replacing any earlier reference.
 */
package com.jalvirix.ui.activity.records;

import com.jalvirix.common.utils.VerifyCodeTimer;

class UpdateTimerRunnable implements Runnable {
    final QueryRecordFragment fragment;

    UpdateTimerRunnable(QueryRecordFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        fragment.countDownHelper = VerifyCodeTimer
                .startCountdown(fragment.verificationText);
    }
}
