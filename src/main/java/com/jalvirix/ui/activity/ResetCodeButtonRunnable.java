/*
 * Stops the verification countdown and restores the code button to its enabled obtain-code state,
 * leaving every input field untouched.
 */
package com.jalvirix.ui.activity;

import com.jalvirix.R;

class ResetCodeButtonRunnable implements Runnable {
    final ObtainRecordsFragment fragment;

    ResetCodeButtonRunnable(ObtainRecordsFragment obtainrecordsfragment) {
        fragment = obtainrecordsfragment;
    }
    public void run() {
        fragment.cancelVerificationTimer();
        fragment.verifyButton.setText(R.string.erification_code_obtain);
        fragment.verifyButton.setEnabled(true);
    }
}
