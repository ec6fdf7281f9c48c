package com.b.a.b.d;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in adapter for a shrunk Universal-Image-Loader name; the served universal-image-loader 1.9.5 does the work.
 * Stands in for com.nostra13.universalimageloader.core.download.BaseImageDownloader; subclasses override
 * a_ (getStreamFromNetwork).
 */
public class a_2 extends BaseImageDownloader {
    /** context */
    protected final Context h_3;

    public a_2(Context context) {
        super(context);
        h_3 = context;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        return a_(imageUri, extra);
    }

    /** getStreamFromNetwork(uri, extra) */
    protected InputStream a_(String imageUri, Object extra) throws IOException {
        return super.getStreamFromNetwork(imageUri, extra);
    }
}
