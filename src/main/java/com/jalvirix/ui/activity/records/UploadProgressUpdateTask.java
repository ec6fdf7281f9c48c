/*
 * Main-thread update for an upload in progress. It records the path and position as the adapter's
 * current item, then sets that row's progress bar and shows the uploading label.
 */
package com.jalvirix.ui.activity.records;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirix.R;

class UploadProgressUpdateTask implements Runnable {

    final UploadProgressActivity.UploadProgressAdapter adapter;

    final String filePath;
    final int position;
    final int progress;

    UploadProgressUpdateTask(UploadProgressActivity.UploadProgressAdapter adapter, String filePath, int position, int progress) {
        this.adapter = adapter;
        this.filePath = filePath;
        this.position = position;
        this.progress = progress;
    }

    @Override
    public void run() {
        // The current path and position are stored before the view lookups, so the adapter knows
        // which row is active even when that row's views are not found.
        this.adapter.currentPath = this.filePath;
        this.adapter.currentPosition = this.position;
        final ProgressBar progressBar = this.adapter.findProgressBar(filePath);
        final TextView textView = this.adapter.findIndicator(filePath);
        // Each view is updated only if its lookup found it. The progress value is applied to the
        // bar as given.
        if (progressBar != null) {
            progressBar.setProgress(this.progress);
        }
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.upload_uploading);
        }
    }
}
