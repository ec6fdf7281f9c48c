/*
 * Handles a click in the update dialog: it always closes the dialog first, treats cancelBtn as a
 * refusal, and for any other id either resets user preferences or prepares an APK download.
 */
package com.jalvirix;

import android.Manifest;
import android.view.View;

import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.UpdateHelper;
import com.jalvirix.ui.view.ConfirmDialog;

import java.io.File;

class UpdateConfirmListener implements ConfirmDialog.OnDialogClickListener {
    final UpdateDialogTask parent;

    UpdateConfirmListener(UpdateDialogTask g) {
        parent = g;
    }

    @Override
    public void onClick(View v) {
        parent.mActivity.updateDialog.dismiss();
        if (v.getId() == R.id.cancelBtn) {
            parent.mActivity.setUpdateChecked(false);
            return;
        }

        String version = parent.updateInfo.optString("releaseversion");
        String valueBeforeUpdate = parent.mActivity.getCachedCity(
                parent.mActivity);
        // When the value from getCachedCity equals releaseversion, user preferences are reset and
        // no download is prepared.
        if (valueBeforeUpdate != null && valueBeforeUpdate.equals(version)) {
            parent.mActivity.resetUserPrefs();
        } else {
            // Any APK left at the update path is deleted before the new download is set up; the
            // log records whether delete succeeded.
            File apkFile = new File(AppConstants.UPDATE_APK_PATH);
            if (apkFile.exists()) {
                Logger.info("MainActivity",
                        " the old apk has delete : " + apkFile.delete());
            }

            String downloadUrl = parent.updateInfo.optString("download");
            Logger.info("MainActivity", "新版本APK的 download url : " + downloadUrl);
            parent.mActivity.setUpdateChecked(true);

            // The URL is stored in a static field before the storage permission is requested.
            UpdateHelper.downloadUrl = downloadUrl;

            parent.mActivity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
}
