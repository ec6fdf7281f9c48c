/*
 * Main-thread step for a failed upload. It syncs the current index, moves the path from uploaded
 * to failed, shows the failure label on its row and asks the adapter whether all uploads are over.
 * Unlike a success, the row is not collapsed, so it stays visible.
 */
package com.jalvirix.ui.activity.records;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.misc.UploaderHelper;

class UploadFailureTask implements Runnable {

    final UploadProgressActivity.UploadProgressAdapter adapter;
    final String filePath;

    UploadFailureTask(UploadProgressActivity.UploadProgressAdapter adapter, String filePath) {
        this.adapter = adapter;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        this.adapter.currentPosition = UploaderHelper.getInstance().getCurrentIndex();
        this.adapter.uploadedPaths.remove(filePath);
        this.adapter.failedPaths.add(filePath);
        this.adapter.notifyDataSetChanged();
        TextView textView = this.adapter.findIndicator(filePath);
        ProgressBar progressBar = this.adapter.findProgressBar(filePath);
        if (progressBar != null) {

        }
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.upload_faliure);
        }
        // This also runs on failure, so the adapter can react when the failed file was the last
        // one outstanding.
        this.adapter.notifyCallbackIfDone();
    }
}
