/*
 * Shows the loading dialog on the main thread before each scan; the first load creates it, later
 * loads reuse the same dialog, and GalleryHandler dismisses it.
 */
package com.jalvirix.ui.gallery.activity;

import android.app.ProgressDialog;

import com.jalvirix.R;

class ShowProgressTask implements Runnable {
    final GalleryActivity activity;

    ShowProgressTask(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog == null) {
            activity.progressDialog = ProgressDialog.show(activity, null,
                    activity.getString(R.string.loading));
        } else {
            activity.progressDialog.show();
        }
    }
}
