/*
 * Runs on the uploader's worker thread and handles three message codes posted by UploaderHelper: a
 * progress tick, an upload-done report of 100, and a start of the next file. It reads and writes
 * UploaderHelper's package-visible currentFilePath, currentIndex and progress directly.
 */
package com.jalvirix.common.misc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvirix.common.core.EventBus;

import java.io.IOException;

class UploadHandler extends Handler {

    final UploaderHelper uploader;

    UploadHandler(UploaderHelper uploader, Looper looper) {
        super(looper);
        this.uploader = uploader;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_PROGRESS) {
            // Removing pending ticks first keeps a single tick chain, even when uploadNext posts a
            // new tick while an older chain is still scheduled.
            removeMessages(MSG_PROGRESS);
            uploader.progress++;
            // Progress rises by 1 every 200 ms. The tick that reaches 95 is not broadcast and
            // stops rescheduling, so the value holds at 95 until the done message reports 100.
            if (uploader.progress >= 95) {
                uploader.progress = 95;
            } else {

                EventBus.getInstance().onProgress(uploader.currentFilePath, uploader.currentIndex, uploader.progress);
                sendEmptyMessageDelayed(MSG_PROGRESS, 200);
            }
        } else if (msg.what == MSG_UPLOAD_DONE) {
            removeMessages(MSG_UPLOAD_DONE);
            removeMessages(MSG_PROGRESS);
            EventBus.getInstance().onProgress(uploader.currentFilePath, uploader.currentIndex, 100);
            uploader.progress = 0;
        } else if (msg.what == MSG_NEXT) {
            removeMessages(MSG_NEXT);
            try {
                // resetState runs before uploadNext(null), so index, path and progress start from
                // 0 and empty for the next file. An IOException is only printed.
                uploader.resetState();
                uploader.uploadNext(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * These values match the constants UploaderHelper uses when it posts to this handler.
     */
    private static final int MSG_PROGRESS = 100;
    private static final int MSG_UPLOAD_DONE = 101;
    private static final int MSG_NEXT = 102;
}
