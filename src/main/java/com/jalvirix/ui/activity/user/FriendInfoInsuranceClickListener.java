/*
 * On click, asks the activity to open AddInsurancecardActivity for a result, with request code 5
 * and a fixed label string.
 */
package com.jalvirix.ui.activity.user;

import android.view.View;

class FriendInfoInsuranceClickListener implements View.OnClickListener{

    final FriendInfoActivity activity;

    FriendInfoInsuranceClickListener(FriendInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityWithResult(AddInsurancecardActivity.class, 5, "修改社保卡");
    }
}
