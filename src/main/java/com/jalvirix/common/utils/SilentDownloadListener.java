/*
 * Download listener for the silent update path: a failure only clears both downloading flags, with
 * no toast, and progress reports are ignored.
 */
package com.jalvirix.common.utils;

import com.jalvirix.common.config.GlobalState;
import com.jalvirix.common.pdfdownload.DownloadListener;

class SilentDownloadListener implements DownloadListener {
    final UpdateHelper helper;

    SilentDownloadListener(UpdateHelper helper) {
        this.helper = helper;
    }

    public void onFailure(String url, int errorCode) {
        GlobalState.updateDownloading = false;
        this.helper.downloading = false;
    }

    public void onProgress(String url, int done, int total) {
    }
}
