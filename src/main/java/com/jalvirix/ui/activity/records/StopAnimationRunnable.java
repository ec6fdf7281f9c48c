/*
 * Posted by UploadProgressHandler one second after the upload-done animation starts; it stops that
 * animation on MedicalActivity's upload icon and hides the icon.
 */
package com.jalvirix.ui.activity.records;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

class StopAnimationRunnable implements Runnable {
    final UploadProgressHandler handler;

    StopAnimationRunnable(UploadProgressHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ((AnimationDrawable) handler.activity.uploadProgressIcon.getDrawable()).stop();
        handler.activity.uploadProgressIcon.setVisibility(View.GONE);
    }
}
