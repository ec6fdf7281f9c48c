/*
 * Handles the request for the recommendation guidelines page. On status "0" the data field is
 * taken as a URL and handed to LoadGuidelinesUrlRunnable on handler2. Otherwise
 * handleErrorResponse gets the body, and the server msg is shown if that returns false. This
 * callback hides the loading dialog only in onFailure.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.net.ApiCallbacks;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class RecommendGuidelinesCallback implements ApiCallbacks.ResponseCallback {
    final RecommendGuidelinesActivity activity;

    RecommendGuidelinesCallback(RecommendGuidelinesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.debug("RecommendGuidelinesActivity", "请求失败＝ request : " + call.toString());
        activity.hideLoadingDialog();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String content = response.body().string();
        Logger.debug("RecommendGuidelinesActivity", "获取推荐须知返回实体为＝" + content);
        try {
            final JSONObject json = new JSONObject(content);
            final String status = json.getString("status");
            if (status.equals("0")) // 成功响应
            {
                // getString throws JSONException when data is missing, so no page load is posted
                // and the error is only printed.
                final String item = json.getString("data");
                activity.handler2.post(new LoadGuidelinesUrlRunnable(this, item));
            } else if (!activity.handleErrorResponse(content)) {
                activity.showMessage(activity, json.getString("msg"), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
