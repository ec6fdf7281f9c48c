/*
 * Handler created on the calling thread's Looper that keeps the NotificationUpdateActivity it was
 * built for.
 */
package com.jalvirix.common.utils;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {
    final NotificationUpdateActivity activity;

    UpdateHandler(NotificationUpdateActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
    }
}
