/*
 * Handles the reply to the collect button on MyCollectInfoDetail. On success,
 * collectEntity.bsIsCollected picks the task: "0" posts MyCollectCollectedTask, and "1" posts
 * MyCollectUncollectedTask and sets RESULT_OK. Any other value does nothing. Error replies go to
 * handleErrorResponse; if it returns false, the server msg is toasted, or an empty message if
 * parse returns null. Network failures are ignored.
 */
package com.jalvirix.ui.activity.user;

import java.io.IOException;

import android.app.Activity;
import android.widget.Toast;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.ui.view.ToastUtils;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

class MyCollectCollectCallback implements ApiCallbacks.ResponseCallback {

    final MyCollectInfoDetail detail;

    MyCollectCollectCallback(MyCollectInfoDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {

    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        final String result = response.body().string();
        Logger.debug(MyCollectInfoDetail.TAG, "-----点击资讯详情中的收藏返回---- " + result);
        if (response.isSuccessful() && JsonUtils.isSuccess(result)) {
            // The flag is read as it stands when the reply arrives; this callback itself never
            // changes it.
            if (detail.collectEntity.bsIsCollected.equals("0")) {
                detail.handler2.post(new MyCollectCollectedTask(this));
            }
            else if (detail.collectEntity.bsIsCollected.equals("1")) {
                detail.handler2.post(new MyCollectUncollectedTask(this));
                // RESULT_OK is set only on the "1" path; the "0" path leaves the activity result
                // unchanged.
                detail.setResult(Activity.RESULT_OK);
            }
        } else {
            if (!detail.handleErrorResponse(result)) {
                JSONObject jsonObject = JsonUtils.parse(result);
                String msg = "";
                if (jsonObject != null) {
                    msg = jsonObject.optString("msg");
                }
                ToastUtils.show(detail, msg, Toast.LENGTH_SHORT);
            }
        }
    }
}
