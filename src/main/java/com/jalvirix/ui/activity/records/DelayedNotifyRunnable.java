/*
 * Holds a status code and message so they can be posted to a Handler and later delivered to
 * EventBus.notifyResult.
 */
package com.jalvirix.ui.activity.records;

import com.jalvirix.common.core.EventBus;

class DelayedNotifyRunnable implements Runnable {
    final ObtainRecordBaseFragment owner;
    final int code;
    final String message;

    DelayedNotifyRunnable(ObtainRecordBaseFragment owner, int type, String message) {
        this.owner = owner;
        code = type;
        this.message = message;
    }

    /**
     * Runs on the handler's thread once the delay ends; message can be null, since notifyDelayed
     * passes null for network failures.
     */
    public void run() {
        EventBus.getInstance().notifyResult(code, message);
    }

}
