/*
 * Carries a result code and a message and, when run, passes both unchanged to
 * EventBus.notifyResult.
 */
package com.jalvirix.ui.activity;

import com.jalvirix.common.core.EventBus;

class ShowMessageRunnable implements Runnable {
    final ObtainRecordsFragment fragment;

    final int code;

    final String message;

    ShowMessageRunnable(ObtainRecordsFragment obtainrecordsfragment, int i, String s) {
        fragment = obtainrecordsfragment;
        code = i;
        message = s;
    }
    public void run() {
        EventBus.getInstance().notifyResult(code, message);
    }
}
