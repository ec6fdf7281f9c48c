/*
 * Handles the reply to the read-count report from MyCollectInfoDetail. On success it posts
 * MyCollectReadCountTask, which raises the shown count and loads the page. An error reply goes to
 * handleErrorResponse, and the server msg is toasted only if that returns false. A network failure
 * is ignored, so neither the count nor the page load happens from here.
 */
package com.jalvirix.ui.activity.user;

import java.io.IOException;

import android.widget.Toast;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.ui.view.ToastUtils;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

class MyCollectReadCountCallback implements ApiCallbacks.ResponseCallback {
    final MyCollectInfoDetail detail;

    MyCollectReadCountCallback(MyCollectInfoDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        final String result = response.body().string();
        Logger.debug(MyCollectInfoDetail.TAG, "---收藏入口详情读取阅读数返回：---" + result);
        if (response.isSuccessful() && JsonUtils.isSuccess(result)) {
            detail.handler2.post(new MyCollectReadCountTask(this));
        } else {
            if (!detail.handleErrorResponse(result)) {
                JSONObject jsonObject = JsonUtils.parse(result);
                String msg = "";
                // When parse returns null, the toast shows an empty message.
                if (jsonObject != null) {
                    msg = jsonObject.optString("msg");
                }
                ToastUtils.show(detail, msg, Toast.LENGTH_SHORT);
            }
        }
    }
}
