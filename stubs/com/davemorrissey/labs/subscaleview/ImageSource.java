package com.davemorrissey.labs.subscaleview;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for subsampling-scale-image-view's ImageSource (served only as an AAR, and the code calls a
 * shrunk member): an image given by URI or as a bitmap.
 */
public final class ImageSource {
    final Uri uri;
    final Bitmap bitmap;

    private ImageSource(Uri uri, Bitmap bitmap) {
        this.uri = uri;
        this.bitmap = bitmap;
    }

    public static ImageSource uri(Uri uri) {
        return new ImageSource(uri, null);
    }

    /** uri(String): a plain file path becomes a file:/// URI */
    public static ImageSource b(String uri) {
        if (!uri.contains("://")) {
            if (uri.startsWith("/")) {
                uri = uri.substring(1);
            }
            uri = "file:///" + uri;
        }
        return uri(Uri.parse(uri));
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        return new ImageSource(null, bitmap);
    }
}
