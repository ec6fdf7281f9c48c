/*
 * Handles the reply to the real-name check for a family member in RealName2Activity. After an HTTP
 * and body success it shows a toast and returns RESULT_OK carrying the family id, activity.flag as
 * position and the entered ID number, then finishes. Otherwise, unless handleErrorResponse deals
 * with the body, the server msg is shown as a toast.
 */
package com.jalvirix.ui.activity.user;

import android.app.Activity;
import android.content.Intent;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.ui.view.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

class VerifyRelativeCallback implements ApiCallbacks.ResponseCallback {
    final RealName2Activity activity;
    final String familyId;

    VerifyRelativeCallback(RealName2Activity activity, String familyId) {
        this.activity = activity;
        this.familyId = familyId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.hideLoadingDialog();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        activity.hideLoadingDialog();
        final String result = response.body().string();
        Logger.info("RealName2Activity", "-----验证亲友实名认证---- " + result);
        if (response.isSuccessful() && JsonUtils.isSuccess(result)) {
            ToastUtils.show(activity, "成功实名验证", 0);
            // The intent that started this activity is reused as the result, so its original
            // extras go back along with these three.
            Intent intent = activity.getIntent();
            intent.putExtra("fid", familyId);
            intent.putExtra("position", activity.flag);
            intent.putExtra("shenfenzhengid", activity.cidText.getText().toString());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (!activity.handleErrorResponse(result)) {
            JSONObject jobject = JsonUtils.parse(result);
            // msg stays empty when JsonUtils.parse returns null, so an empty toast is shown.
            String msg = "";
            if (jobject != null) {
                msg = jobject.optString("msg");
            }
            ToastUtils.show(activity, msg, 0);
        }
    }
}
