/*
 * First stage of the detail fragment's two-stage load. Once the thumbnail bitmap arrives, it shows
 * it in the zoomable view and starts the full-image load with the delegate listener. The delegate
 * then handles progress and the final swap to the disk file.
 */
package com.jalvirix.ui.activity.records;

import android.graphics.Bitmap;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.jalvirix.common.helper.Logger;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ThumbnailLoadListener extends SimpleImageLoadingListener {
    final ImageDetailFragment fragment;
    final SimpleImageLoadingListener delegate;

    ThumbnailLoadListener(ImageDetailFragment fragment, SimpleImageLoadingListener delegate) {
        this.fragment = fragment;
        this.delegate = delegate;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
        Logger.debug("ImageDetailFragment", "thumbnailCallback onLoadingComplete");
        // The thumbnail fills the zoomable view while the full image downloads. Only completion is
        // overridden, so a failed thumbnail load never starts the full load.
        fragment.scaleImageView.setImage(ImageSource.bitmap(loadedImage));
        fragment.loadFullImage(delegate);
    }


}
