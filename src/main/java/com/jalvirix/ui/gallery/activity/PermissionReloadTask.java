/*
 * Delayed reload after a camera photo lands in another directory; it runs only if the activity is
 * still active and storage permission is still granted, and it reloads in head-portrait mode with
 * that photo.
 */
package com.jalvirix.ui.gallery.activity;

import android.Manifest;

class PermissionReloadTask implements Runnable {
    final GalleryActivity activity;
    final String imagePath;

    PermissionReloadTask(GalleryActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()
                && activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            activity.loadImages(true, imagePath);
        }
    }
}
