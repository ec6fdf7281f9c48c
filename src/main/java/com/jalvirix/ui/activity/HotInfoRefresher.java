/*
 * Rebuilds the hot info section from the fragment's hotInfos, running from the fragment's handler.
 * It hides the title row when the list is empty, installs a new adapter over the list and resizes
 * the list view.
 */
package com.jalvirix.ui.activity;

import android.view.View;

import com.jalvirix.ui.adapter.InfoMessageAdapter;

class HotInfoRefresher implements Runnable {
    final HotInfoCallback hotInfoCallback;

    HotInfoRefresher(HotInfoCallback hotInfoCallback) {
        this.hotInfoCallback = hotInfoCallback;
    }

    @Override
    public void run() {
        if (hotInfoCallback.mainFragment.hotInfos.size() == 0) {
            hotInfoCallback.mainFragment.hotTitleLayout.setVisibility(View.GONE);
        } else {
            hotInfoCallback.mainFragment.hotTitleLayout.setVisibility(View.VISIBLE);
        }
        // A new adapter is built because HotInfoCallback reassigned hotInfos to a new list object,
        // so an old adapter would still point at the previous list.
        hotInfoCallback.mainFragment.hotInfoAdapter = new InfoMessageAdapter(hotInfoCallback.mainFragment.getActivity(), hotInfoCallback.mainFragment.hotInfos);
        hotInfoCallback.mainFragment.hotInfoList.setAdapter(hotInfoCallback.mainFragment.hotInfoAdapter);
        hotInfoCallback.mainFragment.hotInfoAdapter.notifyDataSetChanged();
        hotInfoCallback.mainFragment.setListHeight(hotInfoCallback.mainFragment.hotInfoList, hotInfoCallback.mainFragment.hotInfoAdapter, hotInfoCallback.mainFragment.hotInfos.size());
    }

}
