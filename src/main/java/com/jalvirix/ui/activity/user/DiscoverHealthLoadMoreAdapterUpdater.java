/*
 * Rebuilds the adapter over fragment.infoList after the type-2 page-one load, exactly as
 * DiscoverHealthAdapterUpdater does, so rows appended to the old adapter by earlier next-page
 * loads are dropped.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.ui.adapter.InfoMessageListAdapter;

/** Updates the adapter with the type-2 first-page list. */
class DiscoverHealthLoadMoreAdapterUpdater implements Runnable {
    final DiscoverHealthLoadMoreCallback callback;

    DiscoverHealthLoadMoreAdapterUpdater(DiscoverHealthLoadMoreCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.adapter = new InfoMessageListAdapter(callback.fragment.getActivity(), callback.fragment.infoList);
        callback.fragment.listView.setAdapter(callback.fragment.adapter);
        callback.fragment.adapter.notifyDataSetChanged();
    }
}
