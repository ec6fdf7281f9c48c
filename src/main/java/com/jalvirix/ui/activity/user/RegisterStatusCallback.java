/*
 * Handles the reply to the booking state query for BookingRegisterOkActivity. Both the failure and
 * the reply path hide the loading dialog first. Success needs an HTTP success code and
 * JsonUtils.isSuccess on the body, and its UI work is posted to handler2.
 */
package com.jalvirix.ui.activity.user;

import java.io.IOException;

import android.content.Intent;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reply to the booking state query. A booked registration shows the server's message and opens
 * the user's registrations (request 101, after which the booking screen closes); otherwise the
 * server's message is shown.
 */
class RegisterStatusCallback implements ApiCallbacks.ResponseCallback {

    final BookingRegisterOkActivity activity;

    RegisterStatusCallback(BookingRegisterOkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.hideLoadingDialog();
        activity.showMessage(activity, activity.getString(R.string.toast_check_network), true);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String result = response.body().string();
        Logger.debug("RegisterStatusCallback", "status reply: " + result);
        activity.hideLoadingDialog();
        // Parsed before the branch and final so the posted runnable can read msg. It is null when
        // the body is not JSON, which the error branch checks.
        final JSONObject json = JsonUtils.parse(result);
        if (response.isSuccessful() && JsonUtils.isSuccess(result)) {
            activity.handler2.post(new Runnable() {
                @Override
                public void run() {
                    activity.showMessage(activity, json.optString("msg"), true);
                    Intent intent = new Intent(activity, MyRegisterHospitalActivity.class);
                    // SINGLE_TOP reuses the registrations screen when it is already on top instead
                    // of stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivityForResult(intent, 101);
                }
            });
        } else if (!activity.handleErrorResponse(result)) {
            activity.showMessage(activity, json != null ? json.optString("msg") : "", true);
        }
    }
}
