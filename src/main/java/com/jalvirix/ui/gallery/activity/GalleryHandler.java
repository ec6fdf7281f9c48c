/*
 * Finishes each load on the main thread: whatever message arrives, it closes the progress dialog,
 * then builds the grid and the folder popup.
 */
package com.jalvirix.ui.gallery.activity;

import android.os.Handler;
import android.os.Message;

class GalleryHandler extends Handler {
    final GalleryActivity activity;

    GalleryHandler(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.progressDialog.dismiss();
        activity.initImageGrid();
        activity.initDirPopup();
    }
}
