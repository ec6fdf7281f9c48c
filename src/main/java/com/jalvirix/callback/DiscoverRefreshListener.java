/*
 * Callback that builds a content view from the given inflater and parent container.
 */
package com.jalvirix.callback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface DiscoverRefreshListener {
    View createContentView(LayoutInflater inflater, ViewGroup container);
}
