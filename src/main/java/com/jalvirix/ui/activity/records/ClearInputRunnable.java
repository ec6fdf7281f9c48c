/*
 * Stops the fragment's countdown timer and then empties the one input field that matches the
 * fragment's current report type, checked against four string resources in turn.
 */
package com.jalvirix.ui.activity.records;

import com.jalvirix.R;

class ClearInputRunnable implements Runnable {
    final QueryRecordFragment fragment;

    ClearInputRunnable(QueryRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Cancelling the timer comes before the type checks, so when no report type matches this
        // is the only step that has any effect.
        fragment.cancelTimer();

        if (fragment.isReportType(fragment
                .getString(R.string.report_scan))) {
            fragment.barcodeEdit.setText("");
        } else if (fragment.isReportType(fragment
                .getString(R.string.report_phone_scan))) {
            fragment.verificationEdit.setText("");
        } else if (fragment.isReportType(fragment
                .getString(R.string.report_medical_card))) {
            fragment.medicalCardText.setText("");
        } else if (fragment.isReportType(fragment
                .getString(R.string.report_remaind))) {
            fragment.phoneEdit.setText("");
        }
    }

}
