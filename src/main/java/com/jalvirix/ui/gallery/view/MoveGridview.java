/*
 * Grid view that watches vertical finger movement and tells a listener to hide or show a layout
 * below the grid. Every event is still handed to the grid, so it scrolls as normal.
 */
package com.jalvirix.ui.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Photo grid that reports the finger's direction: dragging up (scrolling on) asks to hide the
 * bottom bar, dragging down asks to show it again.
 */
public class MoveGridview extends GridView {

    public interface OnSlideListener {
        void hideBelowLayout();

        void showBelowLayout();
    }

    /**
     * Minimum vertical travel, in pixels, before a direction is reported.
     */
    private static final int SLOP = 10;
    private OnSlideListener slideListener;
    private float lastY;

    public MoveGridview(Context context) {
        super(context);
    }

    public MoveGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBelowLayout(OnSlideListener listener) {
        this.slideListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY moves only when a report fires, so small steps add up. Down at y=100 and a
                // move to 105 (5) does nothing; a move to 112 (12) calls showBelowLayout and sets
                // lastY to 112; a later move to 95 (-17) calls hideBelowLayout.
                float dy = ev.getY() - lastY;
                if (slideListener != null && Math.abs(dy) > SLOP) {
                    if (dy < 0) {
                        slideListener.hideBelowLayout();
                    } else {
                        slideListener.showBelowLayout();
                    }
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        // The event is always passed on, so scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }
}
