/*
 * Handles the buttons of the update dialog. The cancel button ends the check and hides the update
 * banner. Any other button starts the background download. Both paths set updateHandled, so the
 * dismiss listener that fires afterwards does not reset the state again.
 */
package com.jalvirix.ui.activity.user;

import android.view.View;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.UpdateHelper;
import com.jalvirix.ui.view.ConfirmDialog;

class UpdateDialogClickListener implements ConfirmDialog.OnDialogClickListener {

  final ShowUpdateDialogRunnable updateRunnable;

  UpdateDialogClickListener(ShowUpdateDialogRunnable updateRunnable) {
    this.updateRunnable = updateRunnable;
  }

  @Override public void onClick(View view) {
    // Only cancelBtn is matched by id; every other view id is treated as the confirm button.
    if (view.getId() == R.id.cancelBtn) {
      updateRunnable.settingsActivity.updateHandled = true;
      updateRunnable.settingsActivity.checking = false;
      updateRunnable.settingsActivity.updateBanner.setVisibility(View.GONE);
      UserSettingsActivity.setCheckingState(updateRunnable.settingsActivity, false);
    } else {
      updateRunnable.settingsActivity.updateHandled = true;
      // checking stays true on confirm, which keeps the checking state shown while the download
      // runs.
      updateRunnable.settingsActivity.checking = true;
      UserSettingsActivity.setCheckingState(updateRunnable.settingsActivity, true);
      updateRunnable.settingsActivity.updateBanner.setVisibility(View.GONE);
      // The dialog is closed only if it exists and is still showing, first through CommonUtils and
      // then with cancel.
      if (updateRunnable.settingsActivity.updateDialog != null && updateRunnable.settingsActivity.updateDialog.isShowing()) {
        CommonUtils.dismissDialog(updateRunnable.settingsActivity.updateDialog);
        updateRunnable.settingsActivity.updateDialog.cancel();
      }
      // 立即更新需要做的事情
      Logger.error("UserSettingsActivity", ""+ updateRunnable.apkVersion);
      // The value held in apkVersion becomes the shared static downloadUrl. It is assigned before
      // startBackgroundDownload is called.
      UpdateHelper.downloadUrl = updateRunnable.apkVersion;
      UpdateHelper.getInstance().startBackgroundDownload();
    }
  }
}
