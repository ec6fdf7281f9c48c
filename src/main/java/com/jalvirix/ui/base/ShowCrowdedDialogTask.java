/*
 * Runnable posted by showCrowdedDialog that builds the other-device-login dialog through
 * DialogHelper and stores it in crowdedDialog, where HideCrowdedDialogTask and onDestroy find it.
 */
package com.jalvirix.ui.base;

import android.content.Context;
import android.view.View;

import com.jalvirix.common.misc.DialogHelper;

class ShowCrowdedDialogTask implements Runnable {
    final Context context;
    final View.OnClickListener listener;
    final BaseActivity2 activity;

    ShowCrowdedDialogTask(BaseActivity2 baseActivity2, Context context, View.OnClickListener onClickListener) {
        this.activity = baseActivity2;
        this.context = context;
        this.listener = onClickListener;
    }

    @Override
    public void run() {
        // Skipped while a dialog is already showing or the activity is finishing, so repeated
        // expired responses yield one dialog at a time.
        if ((this.activity.crowdedDialog == null || !this.activity.crowdedDialog.isShowing()) && !this.activity.isFinishing()) {
            this.activity.crowdedDialog = DialogHelper.createOtherDeviceLoginDialog(this.context, this.listener);
        }
    }
}
