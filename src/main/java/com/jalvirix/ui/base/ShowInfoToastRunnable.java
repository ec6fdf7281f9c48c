/*
 * Shows message through ToastUtils.show with 0. showToastMessage queues it on handler2, so the
 * toast appears on that handler's thread even when a network callback asks for it.
 */
package com.jalvirix.ui.base;

import android.content.Context;

import com.jalvirix.ui.view.ToastUtils;

class ShowInfoToastRunnable implements Runnable {
    final BaseActivity activity;
    final Context context;
    final String message;

    ShowInfoToastRunnable(BaseActivity activity, Context context, String message) {
        this.activity = activity;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        ToastUtils.show(this.context, this.message, 0);
    }
}
