/*
 * Handles the reply to a registration cancellation sent from MyRegisterDetailActivity. The loading
 * dialog closes on every outcome, and a network failure shows the check-network string. On
 * success, the stored rows matching the activity's reserveId are updated, the status field is set,
 * EventBus refresh fires, and RegisterUpdateTask is posted to handler2 before msg is shown.
 */
package com.jalvirix.ui.activity.user;

import java.io.IOException;

import com.jalvirix.R;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.RegisterHospitalDao;
import com.jalvirix.entities.MyRegisterHospitalEntity;
import com.jalvirix.net.ApiCallbacks;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reply to the cancellation. On success the stored registration is marked cancelled (status 6)
 * and open lists are asked to reload; either way the result is shown.
 */
class CancelRegisterCallback implements ApiCallbacks.ResponseCallback {

    final MyRegisterDetailActivity activity;
    final String password;

    CancelRegisterCallback(MyRegisterDetailActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.hideLoadingDialog();
        activity.showResult(activity.getString(R.string.toast_check_network));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String result = response.body().string();
        Logger.debug(MyRegisterDetailActivity.TAG20, "cancel reply: " + result);
        activity.hideLoadingDialog();
        JSONObject json = JsonUtils.parse(result);
        // A body that does not parse leaves msg empty, so showResult receives an empty string.
        String msg = json != null ? json.optString("msg") : "";
        if (response.isSuccessful() && JsonUtils.isSuccess(result)) {
            // Scans every stored row, so all rows sharing this reserveid are updated; a null
            // reserveId matches none of them.
            for (MyRegisterHospitalEntity entity : RegisterHospitalDao.findAll(activity)) {
                if (activity.reserveId != null && activity.reserveId.equals(entity.reserveid)) {
                    entity.status = 6;
                    RegisterHospitalDao.update(activity, entity, "status");
                }
            }
            // Set before RegisterUpdateTask is posted, so the task sees this value when it later
            // runs on handler2.
            activity.status = RegisterUpdateTask.STATUS_CANCELLED;
            EventBus.getInstance().refresh();
            activity.handler2.post(new RegisterUpdateTask(activity));
            activity.showResult(msg);
        } else if (!activity.handleErrorResponse(result)) {
            activity.showResult(msg);
        }
    }
}
