package com.b.a.b.f;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Stand-in adapter for a shrunk Universal-Image-Loader name; the served universal-image-loader 1.9.5 does the work.
 * Stands in for com.nostra13.universalimageloader.core.listener.ImageLoadingListener.
 */
public interface a_2 extends ImageLoadingListener {
}
