package com.b.a.b.d;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Stand-in adapter for a shrunk Universal-Image-Loader name; the served universal-image-loader 1.9.5 does the work.
 * Stands in for com.nostra13.universalimageloader.core.download.ImageDownloader (only its Scheme is used).
 */
public final class c_2 {
    private c_2() {
    }

    /** ImageDownloader.Scheme */
    public enum a_2 {
        DRAWABLE(ImageDownloader.Scheme.DRAWABLE);

        private final ImageDownloader.Scheme scheme;

        a_2(ImageDownloader.Scheme scheme) {
            this.scheme = scheme;
        }

        /** wrap(path) */
        public String b(String path) {
            return scheme.wrap(path);
        }
    }
}
