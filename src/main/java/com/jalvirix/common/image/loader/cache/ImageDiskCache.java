package com.jalvirix.common.image.loader.cache;

import com.b.a.a.a.a_2;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.io.IOException;

/**
 * The image loader's disk cache: Universal-Image-Loader's LruDiskCache in cacheDir, files named by
 * the given generator, at most maxSize bytes (0 = no limit). Typed as the app's DiskCache
 * adapter (com.b.a.a.a.a_2) so MyApplication can hold it.
 */
public class ImageDiskCache extends LruDiskCache implements a_2 {

    public ImageDiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long maxSize) throws IOException {
        super(cacheDir, fileNameGenerator, maxSize);
    }
}
