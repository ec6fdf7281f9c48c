/*
 * Creates the shared loading dialog on first use and shows it if it is not already showing.
 * context must be an Activity because the cast has no check; a null or finishing context means no
 * show, though the dialog may still be created from it.
 */
package com.jalvirix.ui.base;

import android.app.Activity;
import android.content.Context;

import com.jalvirix.ui.view.LoadingDialog;

class ShowLoadingRunnable implements Runnable {
    final BaseActivity activity;
    final Context context;

    ShowLoadingRunnable(BaseActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        if(this.activity.loadingDialog2 == null) {
            this.activity.loadingDialog2 = new LoadingDialog(this.context);
        }

        if(this.context != null && !((Activity)this.context).isFinishing()) {
            if(!this.activity.loadingDialog2.isShowing()) {
                this.activity.loadingDialog2.show();
            }
        }

    }
}
