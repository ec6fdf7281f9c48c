/*
 * Applies a changed query from the fragment's handler. A non-empty query becomes searchKey and the
 * hot infos are reloaded with it. An empty query reloads with no key and leaves searchKey
 * unchanged.
 */
package com.jalvirix.ui.activity;

class SearchRunnable implements Runnable {
    final MainFragment fragment;
    final String query;

    SearchRunnable(MainFragment fragment, String query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void run() {
        if (!query.equals("")) {
            fragment.searchKey = query;
            fragment.loadHotInfos(fragment.searchKey);
        } else {
            fragment.loadHotInfos("");
        }
    }

}
