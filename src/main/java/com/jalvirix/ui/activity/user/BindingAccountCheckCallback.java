/*
 * Handles the binding-check reply and reports it to BindingAccountActivity.onBindingChecked as the
 * string "true" or "false". A non-zero status toasts msg; after onFailure or a parse error the
 * screen gets no call at all.
 */
package com.jalvirix.ui.activity.user;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.net.ApiCallbacks;

class BindingAccountCheckCallback implements ApiCallbacks.ResponseCallback {
    final BindingAccountActivity activity;

    BindingAccountCheckCallback(BindingAccountActivity activity) {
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
                // This is an exact, case-sensitive match, so "TRUE", "1" or "yes" all report
                // "false". A missing data field throws and lands in the catch, and
                // onBindingChecked is not called.
                if(json.getString("data").equals("true")) {
                    BindingAccountActivity.onBindingChecked(this.activity, "true");
                } else {
                    BindingAccountActivity.onBindingChecked(this.activity, "false");
                }
            } else {
                this.activity.showToastMessage(this.activity, json.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
