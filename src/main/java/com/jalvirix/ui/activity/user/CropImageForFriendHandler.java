package com.jalvirix.ui.activity.user;

import android.os.Handler;
import android.os.Message;

/**
 * Message handler for CropImageForFriendActivity; it reads the message code and does nothing else.
 */
class CropImageForFriendHandler extends Handler {
    final CropImageForFriendActivity activity;

    /**
     * The no-arg Handler constructor binds to the creating thread's looper and throws if that
     * thread has none.
     */
    CropImageForFriendHandler(CropImageForFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
    }
}
