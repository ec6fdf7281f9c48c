/*
 * Runnable that builds the other-device-login dialog through DialogHelper and stores it in the
 * BaseActivity's dialog field.
 */
package com.jalvirix.ui.base;

import android.content.Context;
import android.view.View;

import com.jalvirix.common.misc.DialogHelper;

class ShowDialogTask implements Runnable {
    final BaseActivity activity;
    final Context context;
    final View.OnClickListener listener;

    ShowDialogTask(BaseActivity baseActivity, Context context, View.OnClickListener onClickListener) {
        this.activity = baseActivity;
        this.context = context;
        this.listener = onClickListener;
    }

    @Override
    public void run() {
        // No check is made: each run builds a new dialog and replaces the stored reference.
        this.activity.dialog = DialogHelper.createOtherDeviceLoginDialog(this.context, this.listener);
    }
}
