package com.b.a.b.f;

import android.view.View;

/**
 * Stand-in adapter for a shrunk Universal-Image-Loader name; the served universal-image-loader 1.9.5 does the work.
 * Stands in for com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener
 * (com.b.a.b.e_2 hands progress on to it).
 */
public interface b_2 {
    /** onProgressUpdate */
    void a(String imageUri, View view, int current, int total);
}
