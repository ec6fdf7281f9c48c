/*
 * Four callbacks for adding, removing and updating detail items, and requesting a refresh.
 */
package com.jalvirix.listener;

public interface DetailChangeListener {
    void onDetailItemAdd();

    void onDetailItemRemove();

    void onDetailItemUpdate();

    void onDetailRefreshRequested();
}
