/*
 * Handles the reply to a share report from MyCollectInfoDetail. Status "0" posts
 * MyCollectShareCountTask to raise the share count. Any other status goes to handleErrorResponse,
 * and the server msg is shown only if that returns false. A network failure is only logged.
 */
package com.jalvirix.ui.activity.user;

import java.io.IOException;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.net.ApiCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

class MyCollectShareCallback implements ApiCallbacks.ResponseCallback {
    final MyCollectInfoDetail detail;

    MyCollectShareCallback(MyCollectInfoDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        Logger.info(MyCollectInfoDetail.TAG, "分享回调失败");
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        String result = response.body().string();
        Logger.debug(MyCollectInfoDetail.TAG, "分享回调成功返回实体为＝" + result);

        try {
            // A body that is not JSON, or that lacks status or msg, throws JSONException. The
            // exception is printed, and nothing is shown or updated.
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("status").equals("0")) {
                detail.handler2.post(new MyCollectShareCountTask(this));
            } else {
                if (!detail.handleErrorResponse(result)) {
                    detail.showMessage(detail, jsonObject.getString("msg"), true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
