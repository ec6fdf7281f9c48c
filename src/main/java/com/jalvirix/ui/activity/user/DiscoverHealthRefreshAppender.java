/*
 * Adds a next page for types other than 2 onto the current adapter and skips empty pages. The
 * adapter must already exist from a page-one load or from the cache.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.entities.InfoMessage;

import java.util.List;

/** Appends the loaded page's data to the adapter. */
class DiscoverHealthRefreshAppender implements Runnable {
    final DiscoverHealthRefreshCallback callback;
    final List<InfoMessage> list;

    DiscoverHealthRefreshAppender(DiscoverHealthRefreshCallback callback, List<InfoMessage> list) {
        this.callback = callback;
        this.list = list;
    }

    @Override
    public void run() {
        if (list.size() != 0) {
            callback.fragment.adapter.addData(list);
        }
    }
}
