package com.jalvirix.common.image.loader.cache;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.io.IOException;

/**
 * The image loader's disk cache: Universal-Image-Loader's LruDiskCache in cacheDir, files named by
 * the given generator, at most maxSize bytes (0 = no limit).
 */
public class ImageDiskCache extends LruDiskCache {

    public ImageDiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long maxSize) throws IOException {
        super(cacheDir, fileNameGenerator, maxSize);
    }
}
