/*
 * Drives the detail fragment's progress bar and zoomable view from the image loader's callbacks
 * for the full image. The bar is shown when loading starts and hidden on failure or completion; in
 * both of those cases the fragment is asked to show the file that MyApplication's image loader
 * returns for the URI.
 */
package com.jalvirix.ui.activity.records;

import android.graphics.Bitmap;
import android.view.View;

import com.jalvirix.common.helper.Logger;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class DetailLoadListener extends SimpleImageLoadingListener {
    final ImageDetailFragment fragment;

    DetailLoadListener(ImageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        fragment.progressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Even after a failed download the loader may still return an earlier file;
        // showCachedImage does nothing when it returns none.
        fragment.progressBar.setVisibility(View.GONE);
        fragment.showCachedImage(imageUri);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        Logger.debug("ImageDetailFragment", " onLoadingComplete");
        fragment.progressBar.setVisibility(View.GONE);
        fragment.showCachedImage(imageUri);
    }
}
