package com.jalvirix.common.utils;

import com.jalvirix.R;
import com.jalvirix.common.config.GlobalState;
import com.jalvirix.common.pdfdownload.DownloadListener;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.ui.view.ToastUtils;

class ProgressDownloadListener implements DownloadListener {
    final UpdateHelper helper;

    ProgressDownloadListener(UpdateHelper paramUpdateHelper) {
        this.helper = paramUpdateHelper;
    }

    public void onFailure(String paramString, int paramInt) {
        GlobalState.updateDownloading = false;
        this.helper.downloading = false;
        ToastUtils.show(this.helper.context, R.string.check_net, 0);
    }

    public void onProgress(String paramString, int paramInt1, int paramInt2) {
        // Bytes done over total: 512 of 2048 gives 25. A total of 0 gives NaN for 0 bytes, which
        // casts to 0.
        this.helper.progress = (int) ((float) paramInt1 / paramInt2 * 100.0F);
        Logger.info("UpdateHelper", " progress : " + this.helper.progress + " downloadProgress : " + this.helper.lastProgress + " size : " + paramInt1 + " fileSize : " + paramInt2);
        // Refreshes the notification only after progress rises by at least 5 points.
        if (this.helper.progress >= 5 + this.helper.lastProgress) {
            this.helper.handler.post(new UpdateProgressRunnable(this));
        }
        // Completion is detected by equality, and the install runs 1 s later on the handler.
        if (paramInt1 == paramInt2){
            this.helper.handler.postDelayed(new InstallApkRunnable(this), 1000);
        }
    }
}
