/*
 * Posted by ProgressDownloadListener to redraw the download notification with the current
 * percentage; it records that value as lastProgress so the listener waits for 5 more points before
 * posting again.
 */
package com.jalvirix.common.utils;

import android.widget.RemoteViews;

import com.jalvirix.R;
import com.jalvirix.common.config.GlobalState;
import com.jalvirix.common.helper.Logger;

class UpdateProgressRunnable implements Runnable {
    final ProgressDownloadListener listener;

    UpdateProgressRunnable(ProgressDownloadListener listener) {
        this.listener = listener;
    }

    public void run() {
        // The current progress is read at run time; if it is below what was already drawn, the run
        // is skipped so the bar never moves backward.
        if (this.listener.helper.lastProgress > this.listener.helper.progress) {
            return;
        }
        this.listener.helper.lastProgress = this.listener.helper.progress;
        int rate = this.listener.helper.progress;
        GlobalState.updateDownloading = true;
        Logger.info("UpdateHelper", "下载未完成rate=" + rate);
        // Requires the notification built by UpdateHelper.showDownloadNotification; the silent
        // path never creates it.
        RemoteViews contentView = this.listener.helper.notification.contentView;
        contentView.setTextViewText(R.id.tv_progress, rate + "%");
        contentView.setProgressBar(R.id.progressbar, 100, rate, false);
        // Id 0 is NOTIFICATION_ID, so the existing notification is replaced, not duplicated.
        this.listener.helper.notificationManager.notify(0, this.listener.helper.notification);
    }
}
