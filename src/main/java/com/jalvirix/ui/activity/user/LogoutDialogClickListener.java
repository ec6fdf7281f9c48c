/*
 * Handles clicks on the logout confirmation dialog. The confirm button clears the session and
 * opens the login screen, and the cancel button only closes the dialog.
 */
package com.jalvirix.ui.activity.user;

import android.app.Dialog;
import android.view.View;

import com.jalvirix.R;

class LogoutDialogClickListener implements View.OnClickListener {

  final UserSettingsActivity settingsActivity;

  final Dialog dialog;

  LogoutDialogClickListener(UserSettingsActivity settingsActivity, Dialog dialog) {
    this.settingsActivity = settingsActivity;
    this.dialog = dialog;
  }

  @Override public void onClick(View v) { // 退出登录
    // The dialog is dismissed before the id check, so any click, whichever button, closes it.
    dialog.dismiss();
    if (v.getId() == R.id.userout_btn_sure) {
      // The session is cleared before the login screen opens.
      settingsActivity.clearSession();
      settingsActivity.openLoginScreen();
    } else if (v.getId() == R.id.userout_btn_cancel) {
    }
  }
}
