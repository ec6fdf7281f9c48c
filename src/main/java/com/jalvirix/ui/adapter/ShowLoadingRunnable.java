/*
 * Creates the message adapter's loading dialog on first use and shows it, unless the context is
 * null, its activity is finishing or the dialog is already showing.
 */
package com.jalvirix.ui.adapter;

import android.app.Activity;
import android.content.Context;

import com.jalvirix.ui.view.LoadingDialog;

class ShowLoadingRunnable implements Runnable {
    final MessageCentreAdapter adapter;
    final Context context;

    ShowLoadingRunnable(MessageCentreAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void run() {
        // The dialog is built once and then reused, and DismissLoadingRunnable hides this same
        // instance.
        if (adapter.loadingDialog == null) {
            adapter.loadingDialog = new LoadingDialog(context);
        }
        if (context != null && !((Activity) context).isFinishing()) {
            if (!adapter.loadingDialog.isShowing()) {
                adapter.loadingDialog.show();
            }
        }
    }
}
