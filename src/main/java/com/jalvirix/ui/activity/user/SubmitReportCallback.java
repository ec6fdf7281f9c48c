package com.jalvirix.ui.activity.user;

import android.app.Activity;

import com.jalvirix.R;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Answer to MedicalInfoActivity's submit of a report's person, hospital, department and date. On
 * success the record lists are asked to fetch again from the server and the screen closes with
 * RESULT_OK (MedicalDetailActivity then closes too); otherwise the server's message is shown.
 */
class SubmitReportCallback implements ApiCallbacks.ResponseCallback {
    final MedicalInfoActivity activity;

    SubmitReportCallback(MedicalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.hideLoadingDialog();
        activity.showToast(activity, R.string.toast_check_network, true);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        activity.hideLoadingDialog();
        String body = response.body().string();
        Logger.log("MedicalInfoActivity", "submit : " + body);
        if (response.isSuccessful() && JsonUtils.isSuccess(body)) {
            EventBus.getInstance().notifyRecordsChanged(false);
            activity.handler2.post(new Runnable() {
                @Override
                public void run() {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        } else if (!activity.handleErrorResponse(body)) {
            JSONObject json = JsonUtils.parse(body);
            activity.showMessage(activity, json == null ? "" : json.optString("msg"), true);
        }
    }
}
