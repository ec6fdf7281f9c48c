/*
 * Handles the reply to the binding request: status "0" posts BindingAccountRefreshTask to
 * handler2, which starts the countdown on sendCodeView. Any other status toasts the server's msg,
 * and parse errors only print a stack trace.
 */
package com.jalvirix.ui.activity.user;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.net.ApiCallbacks;

class BindingAccountCallback implements ApiCallbacks.ResponseCallback {
    final BindingAccountActivity activity;

    BindingAccountCallback(BindingAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.info("BindingAccountActivity", "请求失败＝ request : " + call.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = response.body().string();
        Logger.info("BindingAccountActivity", "返回实体为＝" + body);

        try {
            JSONObject json = new JSONObject(body);
            if(json.getString("status").equals("0")) {
                // Posted rather than run here, so the timer and its view are handled on the thread
                // that owns handler2.
                this.activity.handler2.post(new BindingAccountRefreshTask(this));
            } else {
                this.activity.showToastMessage(this.activity, json.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
