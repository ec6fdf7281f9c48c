package com.jalvirix.ui.activity.user;

/**
 * Posted to handler2 once the new messages are stored, or when the request fails, then rebuilds the
 * screen with initViews.
 */
class MessageListRefreshTask implements Runnable {

    final MessageListCallback listCallback;

    MessageListRefreshTask(MessageListCallback listCallback) {
        this.listCallback = listCallback;
    }

    @Override
    public void run() {
        listCallback.activity.initViews();
    }
}
