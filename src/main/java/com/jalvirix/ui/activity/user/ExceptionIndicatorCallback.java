/*
 * Receives the indicator-detail reply for ExceptionIndicatorActivity. A successful reply is handed
 * as raw text to an ExceptionIndicatorParseTask on handler2, so parsing and filling the text
 * happen there. Other replies go to handleErrorResponse, and if that does not redirect, the
 * reply's msg is shown as a short toast.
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

class ExceptionIndicatorCallback implements ApiCallbacks.ResponseCallback {

    final ExceptionIndicatorActivity activity;

    ExceptionIndicatorCallback(ExceptionIndicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failure is only logged, and the screen keeps whatever it already showed.
        Logger.d(ExceptionIndicatorActivity.TAG, "----请求查询指标解读详情失败---" + call.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // 获取json数据
        final String json = response.body().string();
        Logger.i(ExceptionIndicatorActivity.TAG, "---查询指标解读详情返回：---" + json);
        if (response.isSuccessful() && JsonUtils.isSuccess(json)) {
            activity.handler2.post(new ExceptionIndicatorParseTask(this, json));
        } else {
            boolean jumped = activity.handleErrorResponse(json);
            if (!jumped) {
                String msg = "";
                JSONObject obj = JsonUtils.parse(json);
                if (obj != null) {
                    msg = obj.optString("msg");
                }
                // msg stays empty when parse returns null.
                ToastUtils.show(activity, msg, Toast.LENGTH_SHORT);
            }
        }
    }
}
