/*
 * Posted by DetailUploadProgressHandler one second after the upload-done animation starts; it
 * stops that animation on the detail activity's upload icon and then hides the icon.
 */
package com.jalvirix.ui.activity.records;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

class DetailStopAnimationRunnable implements Runnable {
    final DetailUploadProgressHandler handler;

    DetailStopAnimationRunnable(DetailUploadProgressHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ((AnimationDrawable) handler.activity.uploadProgressIcon.getDrawable()).stop();
        handler.activity.uploadProgressIcon.setVisibility(View.GONE);
    }
}
