/*
 * Interprets the server's reply to a social login request and reports it through the owning
 * manager's callback. The body is parsed as JSON and branched on its status string. 10006 means
 * the token is invalid, 0 means success and the raw reply is saved as the user session, and
 * anything else shows the server message and fails.
 */
package com.jalvirix.common.utils;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.ui.view.ToastUtils;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseHandler implements ApiCallbacks.ResponseCallback {
    final SocialLoginManager owner;

    LoginResponseHandler(SocialLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (owner.callback != null) {
            owner.callback.onFailed();
        }
        Logger.log(SocialLoginManager.LOG_TAG, "" + call.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read in full once, and an IOException here propagates to the caller.
        String result = response.body().string();
        Logger.log(SocialLoginManager.LOG_TAG, "返回实体为＝" + result);
        // A body that is not JSON, or that lacks status or msg, throws JSONException and ends in
        // onFailed.
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("status").equals("10006")) {
                if (owner.callback != null) {
                    owner.callback.onTokenInvalid();
                }
            } else if (jsonObject.getString("status").equals("0")) {
                UserSession.save(owner.activity, result, "");
                if (owner.callback != null) {
                    owner.callback.onLoginSuccess();
                }
            } else {
                ToastUtils.show(owner.activity, jsonObject.getString("msg"), 0);
                if (owner.callback != null) {
                    owner.callback.onFailed();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (owner.callback != null) {
                owner.callback.onFailed();
            }
        }
    }
}
