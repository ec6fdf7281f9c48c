/*
 * Converts the image loader's byte progress into a 0 to 100 percentage on a grid cell's
 * RoundProgressBar.
 */
package com.jalvirix.ui.adapter;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

class ThumbnailProgressListener implements ImageLoadingProgressListener {
    final ImageGridAdapter adapter;
    final ImageGridAdapter.ImageGridViewHolder holder;

    ThumbnailProgressListener(ImageGridAdapter adapter, ImageGridAdapter.ImageGridViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        // Multiplying by 100.0f first keeps the division in floating point; for example, 512 of
        // 2048 gives 25.0, rounded to 25, where integer division would give 0 for any partial
        // load.
        holder.progressBar.setProgress(Math.round(100.0f * current / total));
    }
}
