/*
 * Returns the records form to its starting state: stops the verification countdown, empties the
 * inputs, re-enables the code button with its obtain label, and shows the scan row instead of the
 * attendance-card row.
 */
package com.jalvirix.ui.activity;

import android.view.View;

import com.jalvirix.R;

class ClearFormRunnable implements Runnable {
    final ObtainRecordsFragment fragment;

    final boolean clearInputs;

    ClearFormRunnable(ObtainRecordsFragment obtainrecordsfragment, boolean flag) {
        fragment = obtainrecordsfragment;
        clearInputs = flag;
    }
    public void run() {
        // The phone number is cleared only when the caller asks for a full reset.
        if (clearInputs) {
            fragment.phoneEdit.setText("");
        }
        fragment.cancelVerificationTimer();
        fragment.hospitalEdit.setText("");
        fragment.verificationCodeEdit.setText("");
        fragment.attendanceCardEdit.setText("");
        fragment.scanCodeEdit.setText("");
        fragment.verifyButton.setEnabled(true);
        fragment.verifyButton.setText(R.string.erification_code_obtain);
        fragment.layoutAttendance.setVisibility(View.GONE);
        fragment.layoutScan.setVisibility(View.VISIBLE);
    }
}
