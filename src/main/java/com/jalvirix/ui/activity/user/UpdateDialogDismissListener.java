/*
 * Resets the update-check state when the update dialog closes without a button having handled it.
 * It hides the banner and clears the checking flag and its display.
 */
package com.jalvirix.ui.activity.user;

import android.content.DialogInterface;
import android.view.View;

class UpdateDialogDismissListener implements DialogInterface.OnDismissListener {

  final ShowUpdateDialogRunnable updateRunnable;

  UpdateDialogDismissListener(ShowUpdateDialogRunnable updateRunnable) {
    this.updateRunnable = updateRunnable;
  }

  @Override public void onDismiss(DialogInterface dialogInterface) {
    // updateHandled is set by the click listener, so a dismiss that follows a button click skips
    // this reset.
    if (!updateRunnable.settingsActivity.updateHandled) {
      updateRunnable.settingsActivity.updateBanner.setVisibility(View.GONE);
      updateRunnable.settingsActivity.checking = false;
      UserSettingsActivity.setCheckingState(updateRunnable.settingsActivity, false);
    }
  }
}
