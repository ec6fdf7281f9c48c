/*
 * Handles the server's reply to a share report from AdDetailInfoActivity. A network failure is
 * only logged, and a reply whose status is "0" posts AdDetailShareCountTask to the activity's
 * handler2. Any other status goes to handleErrorResponse first, and the server's msg is shown only
 * when that returns false.
 */
package com.jalvirix.ui.activity.user;

import java.io.IOException;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.net.ApiCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

class AdDetailShareCallback implements ApiCallbacks.ResponseCallback {

    final AdDetailInfoActivity activity;

    AdDetailShareCallback(AdDetailInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        Logger.info(activity.TAG, "分享回调失败");
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        String result = response.body().string();
        Logger.debug(activity.TAG, "分享回调成功返回实体为＝" + result);

        try {
            JSONObject mJsonObject = new JSONObject(result);
            // getString throws JSONException when status is missing. The catch below prints it, so
            // neither the count task nor a message follows.
            if (mJsonObject.getString("status").equals("0")) {
                activity.handler2.post(new AdDetailShareCountTask(this));
            } else {
                if (!activity.handleErrorResponse(result)) {
                    activity.showMessage(activity, mJsonObject.getString("msg"), true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
