/*
 * Posted with a one-second delay by ProgressDownloadListener once the download is complete; it
 * clears the progress notification, asks UpdateHelper to install the APK and resets both
 * downloading flags.
 */
package com.jalvirix.common.utils;

import com.jalvirix.common.config.GlobalState;

class InstallApkRunnable implements Runnable {
    final ProgressDownloadListener listener;

    InstallApkRunnable(ProgressDownloadListener listener) {
        this.listener = listener;
    }

    public void run() {
        // Id 0 matches UpdateHelper's NOTIFICATION_ID.
        this.listener.helper.notificationManager.cancel(0);
        this.listener.helper.installApk(UpdateHelper.APK_PATH);
        this.listener.helper.downloading = false;
        GlobalState.updateDownloading = false;
    }
}
