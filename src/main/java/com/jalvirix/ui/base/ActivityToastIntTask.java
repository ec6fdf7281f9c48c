/*
 * Runnable that a BaseActivity2 posts to its handler, so a toast for a string resource id is shown
 * later on the handler's thread rather than at the call.
 */
package com.jalvirix.ui.base;

import android.content.Context;

import com.jalvirix.ui.view.ToastUtils;

class ActivityToastIntTask implements Runnable {
    final Context context;
    final int messageId;
    final BaseActivity2 activity;

    ActivityToastIntTask(BaseActivity2 baseActivity2, Context context, int messageId) {
        this.activity = baseActivity2;
        this.context = context;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        ToastUtils.show(this.context, this.messageId, 0);
    }
}
