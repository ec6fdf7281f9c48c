package com.jalvirix.ui.activity.user;

import android.graphics.Bitmap;
import android.view.View;

import com.jalvirix.common.helper.Logger;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Listener for the full image of FullScreenPictureActivity. The round progress bar shows while it
 * loads; on failure and on success alike the bar is hidden and whatever file is cached for the URI
 * is shown in the zoomable view.
 */
class FullImageLoadingListener extends SimpleImageLoadingListener {
    final FullScreenPictureActivity activity;

    FullImageLoadingListener(FullScreenPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        activity.progressBar.setVisibility(View.GONE);
        activity.showCachedImage(imageUri);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        Logger.debug("FullScreenPictureActivity", " onLoadingComplete");
        activity.progressBar.setVisibility(View.GONE);
        activity.showCachedImage(imageUri);
    }
}
