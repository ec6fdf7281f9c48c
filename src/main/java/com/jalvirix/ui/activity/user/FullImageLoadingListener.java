package com.jalvirix.ui.activity.user;

import android.graphics.Bitmap;
import android.view.View;

import com.jalvirix.common.helper.Logger;

/**
 * Listener for the full image of FullScreenPictureActivity. The round progress bar shows while it
 * loads; on failure and on success alike the bar is hidden and whatever file is cached for the URI
 * is shown in the zoomable view.
 */
class FullImageLoadingListener extends com.b.a.b.f.d_2 {
    final FullScreenPictureActivity activity;

    FullImageLoadingListener(FullScreenPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String imageUri, View view) {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(String imageUri, View view, com.b.a.b.a.b_2 failReason) {
        activity.progressBar.setVisibility(View.GONE);
        activity.showCachedImage(imageUri);
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        Logger.debug("FullScreenPictureActivity", " onLoadingComplete");
        activity.progressBar.setVisibility(View.GONE);
        activity.showCachedImage(imageUri);
    }
}
