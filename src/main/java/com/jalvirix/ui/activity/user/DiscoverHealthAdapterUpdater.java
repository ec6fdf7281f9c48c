/*
 * Rebuilds the list adapter over fragment.infoList, which DiscoverHealthLoadCallback replaces
 * before posting this.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.ui.adapter.InfoMessageListAdapter;

/** Updates the adapter with the refreshed first-page list. */
class DiscoverHealthAdapterUpdater implements Runnable {
    final DiscoverHealthLoadCallback callback;

    DiscoverHealthAdapterUpdater(DiscoverHealthLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The old adapter is discarded, so rows that earlier next-page loads appended to it are no
        // longer shown.
        callback.fragment.adapter = new InfoMessageListAdapter(callback.fragment.getActivity(), callback.fragment.infoList);
        callback.fragment.listView.setAdapter(callback.fragment.adapter);
        callback.fragment.adapter.notifyDataSetChanged();
    }
}
