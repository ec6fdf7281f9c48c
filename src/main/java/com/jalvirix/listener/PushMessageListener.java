/*
 * Four callbacks, one per push message kind, each receiving its text.
 */
package com.jalvirix.listener;

public interface PushMessageListener {
    void onActivityMessage(String msg);

    void onNewsMessage(String msg);

    void onNoticeMessage(String msg);

    void onRemindMessage(String msg);
}
