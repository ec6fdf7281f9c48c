/*
 * Releases and then dismisses the fragment's selection dialog if one exists; with no dialog it
 * does nothing.
 */
package com.jalvirix.ui.activity;

class DismissDialogRunnable implements Runnable {
    final ObtainRecordsFragment fragment;

    DismissDialogRunnable(ObtainRecordsFragment obtainrecordsfragment) {
        fragment = obtainrecordsfragment;
    }
    public void run() {
        if (fragment.selectDialog != null) {
            fragment.selectDialog.release();
            fragment.selectDialog.dismiss();
        }
    }
}
