package com.b.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Stand-in adapter for a shrunk Universal-Image-Loader name; the served universal-image-loader 1.9.5 does the work.
 * Stands in for com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator.
 */
public class c_2 extends Md5FileNameGenerator {
    /** generate(uri) */
    public String a(String imageUri) {
        return generate(imageUri);
    }
}
