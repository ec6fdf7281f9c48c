/*
 * Session-dialog button listener: sets the user to state 1, redirects to login, then posts the
 * dialog's hide, in that order.
 */
package com.jalvirix.ui.base;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final BaseActivity2 activity;

    LoginClickListener(BaseActivity2 baseActivity2) {
        this.activity = baseActivity2;
    }

    @Override
    public void onClick(View v) {
        this.activity.updateState(1);
        this.activity.redirectToLogin();
        this.activity.hideCrowdedDialog();
    }
}
