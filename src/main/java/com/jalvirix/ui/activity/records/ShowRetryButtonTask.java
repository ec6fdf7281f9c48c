/*
 * Shows the upload-again view when the uploader still has failed files. It never hides the view,
 * so with no failures the view stays as it was.
 */
package com.jalvirix.ui.activity.records;

import android.view.View;

import com.jalvirix.R;
import com.jalvirix.common.misc.UploaderHelper;

class ShowRetryButtonTask implements Runnable {

    final UploadProgressListener parent;

    ShowRetryButtonTask(UploadProgressListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (UploaderHelper.getInstance().getFailedFiles().size() > 0) {
            this.parent.activity.findViewById(R.id.tv_upload_again).setVisibility(View.VISIBLE);
        }
    }
}
