/*
 * Runs on the message adapter's handler after a read-state reply with a non-zero status. It toasts
 * the reply's msg field, and when the login has expired it stores an unread count of 1 and posts
 * the redirect to login.
 */
package com.jalvirix.ui.adapter;

import android.widget.Toast;

import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.ui.view.ToastUtils;

class MessageStateErrorRunnable implements Runnable {
    final MessageStateCallback callback;
    final String content;

    MessageStateErrorRunnable(MessageStateCallback callback, String content) {
        this.callback = callback;
        this.content = content;
    }

    @Override
    public void run() {
        ToastUtils.show(callback.clickListener.adapter.context, JsonUtils.parse(content)
                .optString("msg"), Toast.LENGTH_SHORT);
        if (JsonUtils.isLoginExpired(content)) {
            callback.clickListener.adapter.updateUnreadCount(1);

            callback.clickListener.adapter.redirectToLogin(callback.clickListener.adapter.context);
        }
    }
}
