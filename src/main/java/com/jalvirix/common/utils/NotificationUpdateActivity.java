package com.jalvirix.common.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.jalvirix.R;

/**
 * Shows the progress of the app update that UpdateHelper is downloading, and closes when the
 * download ends. The progress reaches the screen through UpdateProgressCallback: an Integer
 * percentage, or "finish".
 */
public class NotificationUpdateActivity extends Activity {

    public interface ProgressCallback {
        void onProgress(Object progress);
    }

    private static final long POLL_INTERVAL = 500L;

    /**
     * Cleared by UpdateServiceConnection when a bound download service goes away.
     */
    boolean serviceBound;
    ProgressBar progressBar;
    Handler handler = new UpdateHandler(this);
    private final ProgressCallback progressCallback = new UpdateProgressCallback(this);

    private final Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            UpdateHelper helper = UpdateHelper.getInstance();
            if (!helper.isDownloading() || helper.progress >= 100) {
                progressCallback.onProgress("finish");
            } else {
                progressCallback.onProgress(helper.progress);
                handler.postDelayed(this, POLL_INTERVAL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_update);
        progressBar = (ProgressBar) findViewById(R.id.progress_update_download);
        handler.post(progressPoller);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(progressPoller);
        super.onDestroy();
    }
}
