/*
 * Shows a string resource through ToastUtils.show with 0 when handler2 runs it;
 * BaseActivity.showToast queues it, so any thread may ask for it.
 */
package com.jalvirix.ui.base;

import android.content.Context;

import com.jalvirix.ui.view.ToastUtils;

class ShowToastIntRunnable implements Runnable {
    final BaseActivity activity;
    final Context context;
    final int resId;

    ShowToastIntRunnable(BaseActivity activity, Context context, int resId) {
        this.activity = activity;
        this.context = context;
        this.resId = resId;
    }

    @Override
    public void run() {
        ToastUtils.show(this.context, this.resId, 0);
    }
}
