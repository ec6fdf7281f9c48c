/*
 * When run, passes its message to EventBus.notifyResult with the fixed code 3, unlike
 * ShowMessageRunnable, whose caller picks the code.
 */
package com.jalvirix.ui.activity;

import com.jalvirix.common.core.EventBus;

class ShowToastRunnable implements Runnable {
    final ObtainRecordsFragment fragment;

    final String message;

    ShowToastRunnable(ObtainRecordsFragment obtainrecordsfragment, String s) {
        fragment = obtainrecordsfragment;
        message = s;
    }

    public void run() {
        EventBus.getInstance().notifyResult(3, message);
    }
}
