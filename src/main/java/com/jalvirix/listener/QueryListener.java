/*
 * A callback that receives the new query string.
 */
package com.jalvirix.listener;

public interface QueryListener {
    void onQueryChanged(String query);
}
