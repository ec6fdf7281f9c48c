/*
 * Adds a type-2 next page onto the current adapter, and an empty page changes nothing. It needs
 * fragment.adapter to exist, which only a page-one load or a non-empty cache sets.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.entities.InfoMessage;

import java.util.List;

/** Appends the type-2 next-page data to the adapter. */
class DiscoverHealthPageAppender implements Runnable {
    final DiscoverHealthPageCallback callback;
    final List<InfoMessage> list;

    DiscoverHealthPageAppender(DiscoverHealthPageCallback callback, List<InfoMessage> list) {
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
