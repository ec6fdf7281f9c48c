/*
 * Handles the reply to RegisterActivity's verification-code request. Status "0" posts
 * SetRegisterCodeRunnable to handler2 to start the countdown on the get-code view. Other statuses
 * go to handleErrorResponse, and the server msg is shown only when that returns false. The loading
 * dialog is hidden on network failure and before the body is read.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.net.ApiCallbacks;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterResponseCallback implements ApiCallbacks.ResponseCallback {
    final RegisterActivity activity;

    RegisterResponseCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.hideLoadingDialog();
        Logger.debug("RegisterActivity", "请求失败＝ request : " + call.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Hidden first, so the dialog closes even if reading or parsing the body throws.
        activity.hideLoadingDialog();
        final String content = response.body().string();
        Logger.debug("RegisterActivity", "返回实体为2＝" + content);
        try {
            final JSONObject json = new JSONObject(content);
            final String status = json.getString("status");
            if (status.equals("0")) // 成功响应
            {
                activity.handler2.post(new SetRegisterCodeRunnable(this));
            } else if (!activity.handleErrorResponse(content)) {
                activity.showMessage(activity, json.getString("msg"), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
