/*
 * Closes the upload progress activity. UploadProgressListener posts this with a delay once all
 * uploads are finished.
 */
package com.jalvirix.ui.activity.records;

class FinishActivityTask implements Runnable {

    final UploadProgressListener parent;

    FinishActivityTask(UploadProgressListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.activity.finish();
    }
}
