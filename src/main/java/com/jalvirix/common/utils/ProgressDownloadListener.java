/*
 * Download listener for the visible update path: it records percentage progress on the shared
 * UpdateHelper, posts notification refreshes to the main handler, and schedules the install once
 * the download completes. On failure it clears both downloading flags and shows a network-check
 * toast.
 */
package com.jalvirix.common.utils;

import com.jalvirix.R;
import com.jalvirix.common.config.GlobalState;
import com.jalvirix.common.pdfdownload.DownloadListener;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.ui.view.ToastUtils;

class ProgressDownloadListener implements DownloadListener {
    final UpdateHelper helper;

    ProgressDownloadListener(UpdateHelper helper) {
        this.helper = helper;
    }

    public void onFailure(String url, int errorCode) {
        GlobalState.updateDownloading = false;
        this.helper.downloading = false;
        ToastUtils.show(this.helper.context, R.string.check_net, 0);
    }

    public void onProgress(String url, int done, int total) {
        // The float division avoids integer truncation: 512 of 2048 bytes gives 25.
        this.helper.progress = (int) ((float) done / total * 100.0F);
        Logger.info("UpdateHelper", " progress : " + this.helper.progress + " downloadProgress : " + this.helper.lastProgress + " size : " + done + " fileSize : " + total);
        // A refresh is posted only after a gain of at least 5 points over the last shown value,
        // for example at 25 when 20 was shown; UpdateProgressRunnable advances lastProgress.
        if (this.helper.progress >= 5 + this.helper.lastProgress) {
            this.helper.handler.post(new UpdateProgressRunnable(this));
        }
        if (done == total){
            // The install runs one second later on the main handler; cancelDownload removes it
            // while it is still queued.
            this.helper.handler.postDelayed(new InstallApkRunnable(this), 1000);
        }
    }
}
