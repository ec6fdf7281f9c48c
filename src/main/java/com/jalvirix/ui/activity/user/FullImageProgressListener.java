/*
 * Turns the image loader's byte counts into a percentage on the full image's round progress bar.
 */
package com.jalvirix.ui.activity.user;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/** Download progress of FullScreenPictureActivity's full image, in percent on the round bar. */
class FullImageProgressListener implements ImageLoadingProgressListener {
    final FullScreenPictureActivity activity;

    FullImageProgressListener(FullScreenPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        // An unknown size (total 0 or less) leaves the bar as it is; 512 of 2048 bytes gives 25.
        if (total > 0) {
            activity.progressBar.setProgress(Math.round(100.0f * current / total));
        }
    }
}
