/*
 * Handles the server reply to a like request made by ad id from AdDetailInfoActivity. It reads the
 * body once and logs it. A successful reply is parsed and handed to an AgreeToggleRunnable posted
 * on the activity's handler2. Any other reply goes to handleErrorResponse, and if that does not
 * redirect, the reply's msg is shown as a short toast.
 */
package com.jalvirix.ui.activity.user;

import android.widget.Toast;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.ui.view.ToastUtils;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

class AdLikeCallback implements ApiCallbacks.ResponseCallback {

    final AdDetailInfoActivity activity;

    final String adId;

    AdLikeCallback(AdDetailInfoActivity activity, String adId) {
        this.activity = activity;
        this.adId = adId;
    }

    /**
     * Network failures are ignored, with no toast and no change on screen.
     */
    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // 请求成功以后调用该方法，response为服务端返回的信息
        final String json = response.body().string();// 获取json数据
        Logger.i(activity.TAG, "----通过广告id点赞：--- " + json);
        if (response.isSuccessful() && JsonUtils.isSuccess(json)) {
            JSONObject jsonData = JsonUtils.parse(json);
            jsonData.optString("data");
            // The runnable gets this callback and the parsed reply, so it can reach the activity
            // and adId.
            activity.handler2.post(new AgreeToggleRunnable(this, jsonData));
        } else {
            boolean jumped = activity.handleErrorResponse(json);
            if (!jumped) {
                String msg = "";
                JSONObject obj = JsonUtils.parse(json);
                if (obj != null) {
                    msg = obj.optString("msg");
                }
                // When parse returns null, msg stays empty and an empty toast is shown.
                ToastUtils.show(activity, msg, Toast.LENGTH_SHORT);
            }
        }
    }
}
