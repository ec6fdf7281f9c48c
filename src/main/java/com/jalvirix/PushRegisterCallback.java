/*
 * Receives the result of push registration: success is only logged, while a failure is logged and,
 * until the activity's selectedTab counter reaches 5, retries registration and location.
 */
package com.jalvirix;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.PushHelper;
import com.tencent.android.tpush.XGIOperateCallback;

class PushRegisterCallback implements XGIOperateCallback {
    final MainActivity mActivity;

    PushRegisterCallback(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onSuccess(Object arg, int arg1) {
        Logger.info("MainActivity", "+++ register push sucess. token:" + arg);
    }

    @Override
    public void onFail(Object arg, int arg1, String arg2) {
        Logger.info("MainActivity", "+++ register push fail. token:" + arg
                + ", errCode:" + arg1 + ",msg:" + arg2);

        // From selectedTab 0 this allows five retries; once it is 5, failures are only logged.
        if (mActivity.selectedTab < 5) {
            PushHelper.register(mActivity);
            mActivity.requestLocation();
            mActivity.selectedTab++;
        }
    }
}
