package com.b.a.a.a;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;

/**
 * Stand-in adapter for a shrunk Universal-Image-Loader name; the served universal-image-loader 1.9.5 does the work.
 * Stands in for com.nostra13.universalimageloader.cache.disc.DiskCache. The code reads a cached file
 * both as a(key) (the shrunk get) and as getCachedFile(key).
 */
public interface a_2 extends DiskCache {
    /** get(key) */
    default File a(String key) {
        return get(key);
    }

    default File getCachedFile(String key) {
        return get(key);
    }
}
