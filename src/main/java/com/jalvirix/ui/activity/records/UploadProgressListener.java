/*
 * Upload callback for UploadProgressActivity. When everything is uploaded it hides the
 * upload-again button and finishes the screen after 500 ms. A pending-count report schedules a
 * retry-button check after one second.
 */
package com.jalvirix.ui.activity.records;

import android.view.View;

class UploadProgressListener implements UploadProgressActivity.UploadCallback {

    final UploadProgressActivity activity;

    UploadProgressListener(UploadProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAllUploaded() {
        this.activity.uploadAgainButton.setVisibility(View.GONE);
        this.activity.handler2.postDelayed(new FinishActivityTask(this), 500);
    }

    @Override
    public void onPendingCount(int count) {
        this.activity.handler2.postDelayed(new ShowRetryButtonTask(this), 1000);
    }
}
