/*
 * Resets a grid cell's RoundProgressBar to 0 when its thumbnail load starts, and hides the bar
 * when the load completes or fails, so the bar goes away on both outcomes. It works alongside
 * ThumbnailProgressListener, which sets the values in between. Each instance is bound to the
 * holder of the cell it was created for.
 */
package com.jalvirix.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ThumbnailLoadListener extends SimpleImageLoadingListener {
    final ImageGridAdapter adapter;
    final ImageGridAdapter.ImageGridViewHolder holder;

    ThumbnailLoadListener(ImageGridAdapter adapter, ImageGridAdapter.ImageGridViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        holder.progressBar.setProgress(0);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        holder.progressBar.setVisibility(View.GONE);
    }
}
