/*
 * A callback with one no-argument method, onDataChanged.
 */
package com.jalvirix.listener;

public interface RefreshCallback {
    void onDataChanged();
}
