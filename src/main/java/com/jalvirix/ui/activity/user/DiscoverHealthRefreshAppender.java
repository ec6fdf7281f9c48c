package com.jalvirix.ui.activity.user;

/** Appends the loaded page's data to the adapter. */
class DiscoverHealthRefreshAppender implements Runnable {
    final DiscoverHealthRefreshCallback callback;

    DiscoverHealthRefreshAppender(DiscoverHealthRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // An empty page appends nothing and leaves the current rows as they are.
        if (callback.fragment.allInfoList.size() != 0) {
            callback.fragment.adapter.addData(callback.fragment.allInfoList);
        }
    }
}
