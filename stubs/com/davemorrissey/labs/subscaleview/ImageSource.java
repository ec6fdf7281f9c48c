package com.davemorrissey.labs.subscaleview;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for subsampling-scale-image-view's ImageSource (served only as an AAR): an image given by URI or as a bitmap.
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

    /** a plain file path becomes a file:/// URI */
    public static ImageSource uri(String uri) {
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
