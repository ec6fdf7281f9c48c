/*
 * Runnable that shows or hides the activity's warning icon, tells the EventBus category refresh
 * false when showing and true when hiding, and on show hands the JSON to showUpdateNotice.
 */
package com.jalvirix;

import android.view.View;

import com.jalvirix.common.core.EventBus;

import org.json.JSONObject;

class LoadingVisibilityTask implements Runnable {
    final MainActivity mActivity;
    /**
     * 1 shows and 0 hides; other values do nothing. These are not View constants: View.VISIBLE is
     * 0.
     */
    final int visibility;
    final JSONObject json;

    LoadingVisibilityTask(MainActivity activity, int vis, JSONObject js) {
        mActivity = activity;
        visibility = vis;
        json = js;
    }

    @Override
    public void run() {
        if (visibility == 1) {
            mActivity.myWarnBottomIcon.setVisibility(View.VISIBLE);
            EventBus.getInstance().notifyCategoryRefresh(false, 1, null);
            mActivity.showUpdateNotice(json);

        } else if (visibility == 0) {
            mActivity.myWarnBottomIcon.setVisibility(View.GONE);
            EventBus.getInstance().notifyCategoryRefresh(true, 1, null);
        }
    }
}
