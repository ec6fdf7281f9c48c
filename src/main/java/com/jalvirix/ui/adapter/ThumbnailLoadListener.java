package com.jalvirix.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.b.a.b.a.b_2;
import com.b.a.b.f.d_2;

class ThumbnailLoadListener extends d_2 {
    final ImageGridAdapter adapter;
    final ImageGridAdapter.ImageGridViewHolder holder;

    ThumbnailLoadListener(ImageGridAdapter adapter, ImageGridAdapter.ImageGridViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void a(String imageUri, View view) {
        holder.progressBar.setProgress(0);
    }

    @Override
    public void a(String imageUri, View view, b_2 failReason) {
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        holder.progressBar.setVisibility(View.GONE);
    }
}
