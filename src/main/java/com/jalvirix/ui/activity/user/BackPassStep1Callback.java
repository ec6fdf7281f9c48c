package com.jalvirix.ui.activity.user;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.net.ApiCallbacks;

/**
 * Handles the step-1 check. The reply opens step 2 (enter the name) or step 3 (the new password),
 * or shows the server's msg.
 */
class BackPassStep1Callback implements ApiCallbacks.ResponseCallback {
    final BackPassStep1Activity activity;

    BackPassStep1Callback(BackPassStep1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.info("BackPassStep1Activity", "请求失败＝ request : " + call.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = response.body().string();
        Logger.info("BackPassStep1Activity", "返回实体为＝" + body);

        // getString throws when status, data or msg is absent. That exception is only printed, so
        // the screen stays as it was.
        try {
            JSONObject json = new JSONObject(body);
            String status = json.getString("status");
            if(status.equals("0")) {
                String data = json.getString("data");
                // Only the exact string "1" opens step 2. Any other data value, including
                // "true", opens step 3.
                if(data.equals("1")) {
                    this.activity.openNameStep();
                } else {
                    this.activity.openNewPasswordStep();
                }
            } else {
                this.activity.showToastMessage(this.activity, json.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
