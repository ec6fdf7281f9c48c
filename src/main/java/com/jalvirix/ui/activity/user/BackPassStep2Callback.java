/*
 * Reads the whole reply body once as a string, logs it, then parses it as JSON and branches on the
 * status field. onFailure only logs the failed call, so a network error leaves the step-2 screen
 * as it was.
 */
package com.jalvirix.ui.activity.user;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.net.ApiCallbacks;

/**
 * On status "0" the loading indicator closes and step 3 opens (DismissLoadingTask). Any other
 * status shows the server's msg.
 */
class BackPassStep2Callback implements ApiCallbacks.ResponseCallback {
    final BackPassStep2Activity activity;

    BackPassStep2Callback(BackPassStep2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.info("BackPassStep2Activity", "请求失败＝ request : " + call.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = response.body().string();
        Logger.info("BackPassStep2Activity", "返回实体为＝" + body);

        try {
            JSONObject json = new JSONObject(body);
            if(json.getString("status").equals("0")) {
                this.activity.dismissLoading();
            } else {
                this.activity.showToastMessage(this.activity, json.getString("msg"));
            }
        } catch (JSONException e) {
            // A body that is not JSON, or that lacks status or msg, stops here with only a stack
            // trace: no toast is shown and dismissLoading is not called.
            e.printStackTrace();
        }

    }
}
