/*
 * Saves a next page for types other than 2 into the cache, 800 ms after the response. Nothing is
 * deleted first, unlike the page-one load, and the activity is read when the task runs.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.dao.InfoMessageDao;
import com.jalvirix.entities.InfoMessage;

import java.util.List;

/** Persists the loaded page's data to cache. */
class DiscoverHealthRefreshCacheSaveTask implements Runnable {
    final DiscoverHealthRefreshCallback callback;
    final List<InfoMessage> list;

    DiscoverHealthRefreshCacheSaveTask(DiscoverHealthRefreshCallback callback, List<InfoMessage> list) {
        this.callback = callback;
        this.list = list;
    }

    @Override
    public void run() {
        InfoMessageDao.saveAll(callback.fragment.getActivity(), list);
    }
}
