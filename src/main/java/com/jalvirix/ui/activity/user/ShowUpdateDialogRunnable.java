/*
 * Shows the update dialog built from the activity's updateMessage and the update layout. The same
 * runnable is handed to UpdateDialogClickListener and UpdateDialogDismissListener, which read
 * settingsActivity and apkVersion through it.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;

class ShowUpdateDialogRunnable implements Runnable {

  final UserSettingsActivity settingsActivity;
  final String apkVersion;

  ShowUpdateDialogRunnable(UserSettingsActivity settingsActivity, String apkVersion) {
    this.settingsActivity = settingsActivity;
    this.apkVersion = apkVersion;
  }

  @Override public void run() {
    // The returned dialog is stored in updateDialog so the click listener can check isShowing and
    // close it.
    settingsActivity.updateDialog = CommonUtils.showThreeFieldDialog(settingsActivity, true, settingsActivity.updateMessage, "", "",
        R.layout.custom_dialog_update, new UpdateDialogClickListener(this), new UpdateDialogDismissListener(this));
  }
}
