/*
 * Removes one photo from an UploadListAdapter when its delete icon is tapped, refreshes the list,
 * then tells the delete listener which path and position went.
 */
package com.jalvirix.ui.adapter;

import android.view.View;

import com.jalvirix.common.helper.Logger;

class PhotoDeleteListener implements View.OnClickListener {
    final UploadListAdapter owner;
    final int position;
    final String path;

    PhotoDeleteListener(final UploadListAdapter owner, int position, String path) {
        this.owner = owner;
        this.position = position;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        // Uses the position captured at bind; notifyDataSetChanged rebinds rows so new listeners
        // get updated positions.
        owner.paths.remove(position);
        Logger.log("UploadListViewAdapter", " get view size : " + owner.paths.size());
        owner.notifyDataSetChanged();

        if (owner.listener != null) {
            owner.listener.onItemDeleted(path, position);
        }
    }
}
