package com.ab.view.cropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for AbAndroid's CropImage (not served): puts a square crop frame on a CropImageView, turns
 * the image by quarter turns, cuts out the framed part and saves it as a JPEG file in the app's cache.
 */
public class CropImage {
    private final Activity activity;
    private final CropImageView view;
    private final Handler handler;
    private Bitmap bitmap;

    public CropImage(Activity activity, CropImageView view, Handler handler) {
        this.activity = activity;
        this.view = view;
        this.handler = handler;
    }

    /** Shows the bitmap with a centred square frame of four fifths of its shorter side. */
    public void crop(Bitmap bitmap) {
        this.bitmap = bitmap;
        view.setImageBitmapResetBase(bitmap, true);
        if (bitmap == null) {
            return;
        }
        float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.8f;
        float left = (bitmap.getWidth() - side) / 2f;
        float top = (bitmap.getHeight() - side) / 2f;
        view.cropRect = new RectF(left, top, left + side, top + side);
        view.invalidate();
    }

    /** Turns the image by degrees (90 = a quarter turn right) and puts a new frame on it. */
    public void startRotate(float degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        crop(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
    }

    /** The framed part of the image (the whole image when there is no frame). */
    public Bitmap cropAndSave() {
        if (bitmap == null) {
            return null;
        }
        if (view.cropRect == null) {
            return bitmap;
        }
        Rect r = new Rect();
        view.cropRect.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    /** Saves the bitmap as a JPEG in the app's cache folder; returns its path, or null when it can't. */
    public String saveToLocal(Bitmap cropped) {
        if (cropped == null) {
            return null;
        }
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
