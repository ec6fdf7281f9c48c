/*
 * A callback run once something is confirmed.
 */
package com.jalvirix.listener;

public interface ConfirmCallback {
    void onConfirm();
}
