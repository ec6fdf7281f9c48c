/*
 * Posts a stored status code and message to EventBus.notifyResult when run, bound to a
 * QueryRecordFragment owner.
 */
package com.jalvirix.ui.activity.records;

import com.jalvirix.common.core.EventBus;

class NotifyResultRunnable implements Runnable {
    final QueryRecordFragment owner;
    final int code;
    final String message;

    NotifyResultRunnable(QueryRecordFragment owner, int type, String message) {
        this.owner = owner;
        code = type;
        this.message = message;
    }

    public void run() {
        // The code and message are passed on unchanged; nothing here filters them.
        EventBus.getInstance().notifyResult(code, message);
    }

}
