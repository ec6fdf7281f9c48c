/*
 * Runs on handler2 after FetchUnverifiedFamilyCallback fills selectedList. It creates a fresh
 * MemberListAdapter over that list and attaches it to the list view.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.ui.adapter.MemberListAdapter;

class ShowFamilyListTask implements Runnable {
    final FetchUnverifiedFamilyCallback callback;

    ShowFamilyListTask(FetchUnverifiedFamilyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.adapter = new MemberListAdapter(callback.activity, callback.activity.selectedList);
        callback.activity.listView.setAdapter(callback.activity.adapter);
        callback.activity.adapter.notifyDataSetChanged();
    }
}
