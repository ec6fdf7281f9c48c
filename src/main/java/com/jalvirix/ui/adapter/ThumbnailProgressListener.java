package com.jalvirix.ui.adapter;

import android.view.View;

import com.b.a.b.f.b_2;

class ThumbnailProgressListener implements b_2 {
    final ImageGridAdapter adapter;
    final ImageGridAdapter.ImageGridViewHolder holder;

    ThumbnailProgressListener(ImageGridAdapter adapter, ImageGridAdapter.ImageGridViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void a(String imageUri, View view, int current, int total) {
        holder.progressBar.setProgress(Math.round(100.0f * current / total));
    }
}
