package com.jalvirix.ui.activity.user;

/** Appends the type-2 next-page data to the adapter. */
class DiscoverHealthPageAppender implements Runnable {
    final DiscoverHealthPageCallback callback;

    DiscoverHealthPageAppender(DiscoverHealthPageCallback callback) {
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
