package com.jalvirix.ui.activity.user;

import android.os.Handler;
import android.os.Message;

/**
 * Message handler for CropImageActivity; it reads the message code and does nothing else.
 */
class CropImageHandler extends Handler {
    final CropImageActivity activity;

    /**
     * The no-arg Handler constructor binds to the creating thread's looper and throws if there is
     * none.
     */
    CropImageHandler(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
    }
}
