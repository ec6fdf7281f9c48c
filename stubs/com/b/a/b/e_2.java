package com.b.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Stand-in adapter for a shrunk Universal-Image-Loader name; the served universal-image-loader 1.9.5 does the work.
 * Stands in for com.nostra13.universalimageloader.core.ImageLoader; hands on to ImageLoader.getInstance().
 */
public class e_2 {
    private static final e_2 INSTANCE = new e_2();

    private final ImageLoader loader = ImageLoader.getInstance();

    /** getInstance() */
    public static e_2 a() {
        return INSTANCE;
    }

    /** displayImage(uri, view, options) */
    public void a(String uri, ImageView view, DisplayImageOptions options) {
        loader.displayImage(uri, view, options);
    }

    /** displayImage(uri, view, options, listener) */
    public void a(String uri, ImageView view, DisplayImageOptions options, ImageLoadingListener listener) {
        loader.displayImage(uri, view, options, listener);
    }

    /** displayImage(uri, view, options, listener, progressListener) */
    public void a(String uri, ImageView view, DisplayImageOptions options, ImageLoadingListener listener,
                  ImageLoadingProgressListener progress) {
        loader.displayImage(uri, view, options, listener, progress);
    }

    /** cancelDisplayTask(view) */
    public void b(ImageView view) {
        loader.cancelDisplayTask(view);
    }

    /** clearMemoryCache() (at app exit) */
    public void d() {
        loader.clearMemoryCache();
    }

    /** clearMemoryCache() */
    public void k() {
        loader.clearMemoryCache();
    }
}
