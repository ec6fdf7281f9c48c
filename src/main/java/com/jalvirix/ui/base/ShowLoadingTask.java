/*
 * Runnable posted by showLoadingDialog that creates the activity's shared LoadingDialog on first
 * use, then shows it unless it is already showing.
 */
package com.jalvirix.ui.base;

import android.app.Activity;
import android.content.Context;

import com.jalvirix.ui.view.LoadingDialog;

class ShowLoadingTask implements Runnable {
    final Context context;
    final BaseActivity2 activity;

    ShowLoadingTask(BaseActivity2 baseActivity2, Context context) {
        this.activity = baseActivity2;
        this.context = context;
    }

    @Override
    public void run() {
        // The dialog keeps the context of the first show; later shows reuse it whatever context
        // they pass.
        if (this.activity.loadingDialog == null) {
            this.activity.loadingDialog = new LoadingDialog(this.context);
        }
        // The context is cast to Activity to test isFinishing, so it must be an Activity.
        if (this.context != null && !((Activity) this.context).isFinishing() && !this.activity.loadingDialog.isShowing()) {
            this.activity.loadingDialog.show();
        }
    }
}
