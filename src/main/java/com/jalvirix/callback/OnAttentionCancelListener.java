/*
 * No-argument callback that EventBus.notifyAttentionCanceled calls on each registered listener.
 */
package com.jalvirix.callback;

public interface OnAttentionCancelListener {
    void onAttentionCancel();
}
