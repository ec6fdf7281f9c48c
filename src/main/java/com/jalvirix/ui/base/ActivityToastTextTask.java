/*
 * Runnable that a BaseActivity2 posts to its handler, so a toast with ready text is shown later on
 * the handler's thread rather than at the call.
 */
package com.jalvirix.ui.base;

import android.content.Context;

import com.jalvirix.ui.view.ToastUtils;

class ActivityToastTextTask implements Runnable {
    final Context context;
    final String message;
    final BaseActivity2 activity;

    ActivityToastTextTask(BaseActivity2 baseActivity2, Context context, String message) {
        this.activity = baseActivity2;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        ToastUtils.show(this.context, this.message, 0);
    }
}
