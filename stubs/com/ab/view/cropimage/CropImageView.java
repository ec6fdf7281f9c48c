/*
 * Draws a dark shade outside the crop frame and an orange outline on it, mapping the frame from
 * bitmap to view coordinates through the image matrix plus padding. A drag only moves the frame,
 * never resizes it, by the finger's travel divided by the horizontal scale.
 */
package com.ab.view.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for AbAndroid's CropImageView (not served): an ImageView showing the bitmap fitted to the
 * view, with a crop frame (kept in bitmap coordinates by CropImage) that can be dragged around.
 */
public class CropImageView extends ImageView {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /** crop frame in bitmap coordinates; null when there is none */
    RectF cropRect;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(0xFFFF8A00);
        shadePaint.setColor(0x88000000);
    }

    /** Drops the image and the crop frame. */
    public void clear() {
        cropRect = null;
        setImageBitmap(null);
    }

    /** Shows the bitmap fitted to the view; reset drops the crop frame. */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean reset) {
        if (reset) {
            cropRect = null;
        }
        setImageBitmap(bitmap);
    }

    private RectF frameOnScreen() {
        RectF r = new RectF(cropRect);
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        m.mapRect(r);
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect == null || getDrawable() == null) {
            return;
        }
        RectF r = frameOnScreen();
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(r, Path.Direction.CW);
        canvas.drawPath(outside, shadePaint);
        canvas.drawRect(r, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropRect == null || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float[] values = new float[9];
                getImageMatrix().getValues(values);
                float scale = values[Matrix.MSCALE_X] == 0 ? 1f : values[Matrix.MSCALE_X];
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                lastX = event.getX();
                lastY = event.getY();
                int w = getDrawable().getIntrinsicWidth();
                int h = getDrawable().getIntrinsicHeight();
                // The frame is clamped so it stays inside the drawable's intrinsic bounds: a frame
                // whose right edge is at 95 in a 100-wide image moves by at most +5 on a +10 drag.
                dx = Math.max(-cropRect.left, Math.min(w - cropRect.right, dx));
                dy = Math.max(-cropRect.top, Math.min(h - cropRect.bottom, dy));
                cropRect.offset(dx, dy);
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
