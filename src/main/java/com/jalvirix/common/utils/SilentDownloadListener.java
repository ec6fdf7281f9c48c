package com.jalvirix.common.utils;

import com.jalvirix.common.config.GlobalState;
import com.jalvirix.common.pdfdownload.DownloadListener;

/**
 * Handles failure only, by clearing both download flags; progress and completion are ignored.
 */
class SilentDownloadListener implements DownloadListener {
    final UpdateHelper helper;

    SilentDownloadListener(UpdateHelper paramUpdateHelper) {
        this.helper = paramUpdateHelper;
    }

    public void onFailure(String paramString, int paramInt) {
        GlobalState.updateDownloading = false;
        this.helper.downloading = false;
    }

    public void onProgress(String paramString, int paramInt1, int paramInt2) {
    }
}
