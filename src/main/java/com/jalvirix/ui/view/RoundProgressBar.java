/*
 * Draws a ring sized to the smaller side of the view: a light grey full circle, then a blue arc
 * running clockwise from the top whose sweep is progress/100 of a turn, then the value as centred
 * text. setProgress stores a clamped value and requests a redraw, and onDraw reads that value.
 */
package com.jalvirix.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring: a grey circle with an arc for progress out of 100, and the percentage in the
 * middle.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public synchronized void setProgress(int progress) {
        // Clamps into 0..100, so 150 becomes 100 and -5 becomes 0; postInvalidate lets callers on
        // other threads update the ring.
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centred on the radius, so the ring's outer edge is at radius plus half a
        // stroke; for a 200 px view, stroke is 20 and radius 80, so the outer edge sits at 90,
        // inside the 100 half size.
        float radius = size / 2 - stroke;
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        ringPaint.setColor(Color.rgb(0x2E, 0x8B, 0xE6));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at -90 degrees, the top; progress 25 gives a sweep of 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, ringPaint);
        textPaint.setTextSize(size / 4);
        // Moving the baseline down by half of (ascent + descent) centres the glyphs vertically on
        // cy.
        canvas.drawText(progress + "%", cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
