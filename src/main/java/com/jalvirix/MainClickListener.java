/*
 * Click handler that, for any view, sets activity state 1, stops location, calls
 * MyApplication.cancelAllNotifications, redirects to login and hides the crowded dialog, in that
 * order.
 */
package com.jalvirix;

import android.view.View;

import com.jalvirix.ui.MyApplication;

class MainClickListener implements View.OnClickListener

{
    final MainActivity mActivity;

    MainClickListener(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.updateState(1);
        mActivity.stopLocation();
        MyApplication.cancelAllNotifications();
        mActivity.redirectToLogin();
        mActivity.hideCrowdedDialog();
    }
}
