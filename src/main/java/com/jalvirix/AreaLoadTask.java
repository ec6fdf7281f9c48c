/*
 * Starts an area lookup for a code: cancels the activity's pending area request, then stores the
 * new call under the same key so the next run can cancel it.
 */
package com.jalvirix;

import android.text.TextUtils;

import com.jalvirix.common.constants.RequestKeys;
import com.jalvirix.net.ApiRequest;
import com.jalvirix.net.RequestFactory;

import okhttp3.Call;

class AreaLoadTask implements Runnable {
    final MainActivity mActivity;
    final String areaCode;

    AreaLoadTask(MainActivity activity, String cd) {
        mActivity = activity;
        areaCode = cd;
    }

    @Override
    public void run() {
        // A null or empty code starts nothing and leaves any pending area request running.
        if (TextUtils.isEmpty(areaCode)) {
            return;
        }

        mActivity.cancelRequest(RequestKeys.AREA_REQUEST_KEY);
        Call call = ((ApiRequest) new RequestFactory<>()
                .type(RequestFactory.Type.AREA))
                .execute(mActivity, areaCode, mActivity);
        mActivity.pendingRequests.put(RequestKeys.AREA_REQUEST_KEY, call);
    }
}
