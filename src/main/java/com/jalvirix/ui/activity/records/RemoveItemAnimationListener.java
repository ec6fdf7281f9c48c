/*
 * Animation listener that, when a row's collapse animation ends, drops that file path from the
 * adapter's pending list and refreshes the adapter.
 */
package com.jalvirix.ui.activity.records;

import android.view.animation.Animation;

import com.jalvirix.common.helper.Logger;

class RemoveItemAnimationListener implements Animation.AnimationListener {

    final UploadProgressActivity.UploadProgressAdapter adapter;
    final String filePath;

    RemoveItemAnimationListener(UploadProgressActivity.UploadProgressAdapter adapter, String filePath) {
        this.adapter = adapter;
        this.filePath = filePath;
    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // Removal waits for the animation to end, so the row stays in the data while it visibly
        // collapses. Removing by path rather than by position still hits the right entry if other
        // rows moved meanwhile.
        this.adapter.pendingPaths.remove(filePath);
        this.adapter.refresh();
        Logger.debug("UploadProgressActivity", "onAnimationEnd  :  size : " + this.adapter.pendingPaths.size() + " filePath : " + filePath);
    }
}
