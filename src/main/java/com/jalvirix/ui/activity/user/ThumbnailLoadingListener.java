package com.jalvirix.ui.activity.user;

import android.graphics.Bitmap;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.jalvirix.common.helper.Logger;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Thumbnail stage of FullScreenPictureActivity: a loaded thumbnail fills the zoomable view, then
 * the full image is loaded with the given listener. A failed thumbnail starts nothing.
 */
class ThumbnailLoadingListener extends SimpleImageLoadingListener {
    final FullScreenPictureActivity activity;
    final FullImageLoadingListener fullListener;

    ThumbnailLoadingListener(FullScreenPictureActivity activity, FullImageLoadingListener fullListener) {
        this.activity = activity;
        this.fullListener = fullListener;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        Logger.debug("FullScreenPictureActivity", "thumbnail onLoadingComplete");
        activity.scaleImageView.setImage(ImageSource.bitmap(loadedImage));
        activity.loadFullImage(fullListener);
    }
}
