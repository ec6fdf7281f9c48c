/*
 * Turns the image loader's byte progress for the full image into a 0–100 value on the fragment's
 * round progress bar.
 */
package com.jalvirix.ui.activity.records;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

class DownloadProgressListener implements ImageLoadingProgressListener {
    final ImageDetailFragment fragment;

    DownloadProgressListener(ImageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        // Float arithmetic avoids integer truncation, so 512 of 2048 bytes gives 25.
        fragment.progressBar.setProgress(Math.round(100.0f * current / total));
    }
}
