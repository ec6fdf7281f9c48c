/*
 * Animation that shrinks an upload-progress row from initialHeight down to zero while it plays.
 */
package com.jalvirix.ui.activity.records;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.jalvirix.common.helper.Logger;

class CollapseAnimation extends Animation {

    final UploadProgressActivity.UploadProgressAdapter adapter;
    final View view;
    final int initialHeight;

    CollapseAnimation(UploadProgressActivity.UploadProgressAdapter adapter, View view, int initialHeight) {
        super();
        this.adapter = adapter;
        this.view = view;
        this.initialHeight = initialHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1) {
            // The height is initialHeight minus the elapsed fraction. For example, 200 px at time
            // 0.25 gives 200 - 50 = 150, and time 1 gives 0. requestLayout makes the parent
            // measure the row again at the new height.
            this.view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
            Logger.debug("UploadProgressActivity", "onAnimationEnd  :  collapse : initialHeight " + initialHeight);
            this.view.requestLayout();
        } else {
            this.view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
            Logger.debug("UploadProgressActivity", "onAnimationEnd  :  collapse : initialHeight " + initialHeight);
            this.view.requestLayout();
        }

    }

    @Override
    public boolean willChangeBounds() {
        // Returning true tells the framework that this animation changes the view's bounds,
        // because the height changes on every frame.
        return true;
    }
}
