package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Stand-in adapter for a shrunk Universal-Image-Loader name; the served universal-image-loader 1.9.5 does the work.
 * Stands in for com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener: the real
 * callbacks are handed on to the shrunk names that subclasses override.
 */
public class d_2 extends SimpleImageLoadingListener {
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        a(imageUri, view);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        a(imageUri, view, new com.b.a.b.a.b_2(failReason));
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        a(imageUri, view, loadedImage);
    }

    /** onLoadingStarted */
    public void a(String imageUri, View view) {
    }

    /** onLoadingFailed */
    public void a(String imageUri, View view, com.b.a.b.a.b_2 failReason) {
    }

    /** onLoadingComplete */
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }
}
