package com.jalvirix.ui.activity.user;

import com.jalvirix.dao.InfoMessageDao;
import com.jalvirix.entities.InfoMessage;

import java.util.List;

/** Saves the refreshed first-page list into cache on a delayed handler. */
class DiscoverHealthCacheSaveTask implements Runnable {
    final DiscoverHealthLoadCallback callback;
    final List<InfoMessage> list;

    DiscoverHealthCacheSaveTask(DiscoverHealthLoadCallback callback, List<InfoMessage> list) {
        this.callback = callback;
        this.list = list;
    }

    @Override
    public void run() {
        // Saves the list it was given, not fragment.infoList, so a later reassignment does not
        // change what is cached.
        if (callback.fragment.getActivity() == null) return; // the page was dropped (tabs rebuilt) meanwhile
        InfoMessageDao.saveAll(callback.fragment.getActivity(), list);
    }
}
