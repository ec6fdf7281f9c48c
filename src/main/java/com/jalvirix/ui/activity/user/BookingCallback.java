package com.jalvirix.ui.activity.user;

import java.io.IOException;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reply to the booking. On success the booking's state is asked for with the appointment id
 * ("appid") and the patient ("fid") of the reply's data; otherwise the loading dialog closes and
 * the server's message is shown.
 */
class BookingCallback implements ApiCallbacks.ResponseCallback {

    final BookingRegisterOkActivity activity;

    BookingCallback(BookingRegisterOkActivity activity) {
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
        Logger.debug("BookingCallback", "booking reply: " + result);
        JSONObject json = JsonUtils.parse(result);
        if (response.isSuccessful() && JsonUtils.isSuccess(result)) {
            JSONObject data = json.optJSONObject("data");
            int appId = data != null ? data.optInt("appid") : 0;
            String fid = data != null ? data.optString("fid") : "";
            activity.requestRegisterStatus(appId, fid);
        } else {
            activity.hideLoadingDialog();
            if (!activity.handleErrorResponse(result)) {
                activity.showMessage(activity, json != null ? json.optString("msg") : "", true);
            }
        }
    }
}
