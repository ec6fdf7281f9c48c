/*
 * Two callbacks: exception data changed, and an interpretation succeeded.
 */
package com.jalvirix.listener;

public interface DetailListener {
    void onExceptionDataChanged();

    void onInterpretSuccess();
}
