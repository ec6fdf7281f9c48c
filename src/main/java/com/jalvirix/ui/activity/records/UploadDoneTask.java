/*
 * Runs on the main thread when a file finishes uploading. It syncs the current index from
 * UploaderHelper and marks the path as uploaded. It then sets that row's progress to 100 with a
 * done label, collapses and removes the row, and finally asks the adapter whether all uploads are
 * over.
 */
package com.jalvirix.ui.activity.records;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.misc.UploaderHelper;

class UploadDoneTask implements Runnable {

    final UploadProgressActivity.UploadProgressAdapter adapter;
    final String filePath;

    UploadDoneTask(UploadProgressActivity.UploadProgressAdapter adapter, String filePath) {
        this.adapter = adapter;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        this.adapter.currentPosition = UploaderHelper.getInstance().getCurrentIndex();
        // Removing the path first stops a path already in uploadedPaths from being added a second
        // time.
        this.adapter.uploadedPaths.remove(filePath);
        this.adapter.uploadedPaths.add(filePath);
        this.adapter.notifyDataSetChanged();
        final TextView textView = this.adapter.findIndicator(filePath);
        final ProgressBar progressBar = this.adapter.findProgressBar(filePath);
        // Either lookup can return null, so each view is updated only when it was found.
        if (progressBar != null) {
            progressBar.setProgress(100);
        }
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.upload_done);
        }
        View itemView = this.adapter.findItemView(filePath);
        this.adapter.collapseAndRemove(itemView, filePath);
        this.adapter.notifyCallbackIfDone();
        if (this.adapter.pendingPaths.size() == 1) {

        }
    }
}
