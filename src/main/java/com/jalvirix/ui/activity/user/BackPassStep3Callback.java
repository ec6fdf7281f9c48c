/*
 * Handles the reply to the last recovery step: the body is read once, logged and parsed. Status
 * "0" logs success and calls redirectToLogin, and any other status toasts the server's msg.
 * onFailure only logs.
 */
package com.jalvirix.ui.activity.user;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.net.ApiCallbacks;

class BackPassStep3Callback implements ApiCallbacks.ResponseCallback {
    final BackPassStep3Activity activity;

    BackPassStep3Callback(BackPassStep3Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.info("BackPassStep3Activity", "请求失败＝ request : " + call.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = response.body().string();
        Logger.info("BackPassStep3Activity", "返回实体为＝" + body);

        try {
            JSONObject json = new JSONObject(body);
            if(json.getString("status").equals("0")) {
                Logger.debug("BackPassStep3Activity", "-----找回请求第3步成功");
                this.activity.redirectToLogin();
            } else {
                this.activity.showToastMessage(this.activity, json.getString("msg"));
            }
        } catch (JSONException e) {
            // Bodies that cannot be parsed, or that lack status or msg, end here with a stack
            // trace only, so the user sees no message.
            e.printStackTrace();
        }

    }
}
