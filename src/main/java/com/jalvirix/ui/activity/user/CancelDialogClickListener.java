package com.jalvirix.ui.activity.user;

import android.app.Dialog;
import android.view.View;

import com.jalvirix.R;

/**
 * Buttons of the cancel-registration dialog: "sure" sends the cancellation with the booking's
 * reserve id and password, both close the dialog.
 */
class CancelDialogClickListener implements View.OnClickListener {

    final MyRegisterDetailActivity activity;
    final Dialog dialog;

    CancelDialogClickListener(MyRegisterDetailActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (v.getId() == R.id.userout_btn_sure) {
            activity.showLoadingDialog(activity);
            activity.cancelRegister(activity.reserveId, activity.passwordText.getText().toString());
        }
    }
}
