/*
 * Hands every message sent to an activity's handler2 to that activity's processMessage on the
 * handler's looper; Runnables posted to handler2 run directly and never reach it.
 */
package com.jalvirix.ui.base;

import android.os.Handler;
import android.os.Message;

class BaseActivityHandler extends Handler {
    final BaseActivity activity;

    BaseActivityHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        this.activity.processMessage(message);
    }
}
