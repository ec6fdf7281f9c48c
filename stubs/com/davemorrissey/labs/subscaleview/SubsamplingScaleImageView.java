package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for subsampling-scale-image-view's SubsamplingScaleImageView (served only as an AAR): an
 * ImageView that decodes the image source, subsampled to at most MAX_SIDE pixels a side, and shows it
 * fitted to the view. No zooming.
 */
public class SubsamplingScaleImageView extends ImageView {
    private static final int MAX_SIDE = 2048;
    private Bitmap decoded;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImage(ImageSource source) {
        recycle();
        if (source.bitmap != null) {
            setImageBitmap(source.bitmap);
            return;
        }
        // Decodes on the calling thread, unlike the library, which loads in the background; a
        // failed decode leaves the view empty with no error callback.
        decoded = decode(source);
        setImageBitmap(decoded);
    }

    private Bitmap decode(ImageSource source) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(source.uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / options.inSampleSize > MAX_SIDE || bounds.outHeight / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContext().getContentResolver().openInputStream(source.uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** drops the image this view decoded */
    public void recycle() {
        setImageBitmap(null);
        if (decoded != null) {
            decoded.recycle();
            decoded = null;
        }
    }
}
