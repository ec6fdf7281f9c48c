/*
 * An LruCache of bitmaps that weighs each entry by its pixel bytes, row bytes times height, so the
 * size passed to the constructor is a byte budget.
 */
package com.jalvirix.ui.gallery.imageloader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap> {
    final ThumbnailLoader owner;

    BitmapLruCache(ThumbnailLoader loader, int cacheSize) {
        super(cacheSize);
        this.owner = loader;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return sizeOfBitmap(key, value);
    }

    protected int sizeOfBitmap(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }
}
