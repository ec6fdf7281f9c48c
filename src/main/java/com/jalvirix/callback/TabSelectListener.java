/*
 * Receives the tab type that EventBus.notifyTabChanged passes to every registered listener.
 */
package com.jalvirix.callback;

public interface TabSelectListener {
    void selectTab(int type);
}
