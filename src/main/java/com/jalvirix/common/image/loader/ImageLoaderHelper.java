package com.jalvirix.common.image.loader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Static wrappers over Universal-Image-Loader's ImageLoader (set up in MyApplication). Other names
 * callers used: display and ImageUtils.displayImage for displayImage; release and clear for
 * clearMemoryCache.
 */
public final class ImageLoaderHelper {

    private ImageLoaderHelper() {
    }

    public static void displayImage(String uri, ImageView view) {
        ImageLoader.getInstance().displayImage(uri, view);
    }

    public static void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, view, options);
    }

    public static void displayImage(String uri, ImageView view, DisplayImageOptions options,
                                    ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(uri, view, options, listener);
    }

    /** Stops a pending load into this view. */
    public static void cancelDisplay(ImageView view) {
        ImageLoader.getInstance().cancelDisplayTask(view);
    }

    /** Empties the memory cache. */
    public static void clearMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /** Empties the memory cache and the disk cache. */
    public static void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    /** Stops every running and queued load. */
    public static void stop() {
        ImageLoader.getInstance().stop();
    }
}
