/*
 * A callback with one no-argument method, onUpdateFamilies.
 */
package com.jalvirix.listener;

public interface ExceptionListener {
    void onUpdateFamilies();
}
