/*
 * Stops the fragment's countdown and sets the verification button back to its obtain text and
 * enabled state so a new code can be requested.
 */
package com.jalvirix.ui.activity.records;

import com.jalvirix.R;

class ResetVerifyButtonRunnable implements Runnable {
    final QueryRecordFragment fragment;

    ResetVerifyButtonRunnable(QueryRecordFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        fragment.cancelTimer();
        fragment.verificationText.setText(R.string.erification_code_obtain);
        fragment.verificationText.setEnabled(true);
    }
}
