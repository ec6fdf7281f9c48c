package com.jalvirix.ui.activity.user;

import java.io.IOException;

import android.widget.Toast;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.ui.view.ToastUtils;

import org.json.JSONObject;

import d.ay;
import d.k;

/**
 * Reply to the article's read request. On success the read count goes up by one and the page is
 * loaded, on uiHandler.
 */
class InfoLoadCallback implements ApiCallbacks.ResponseCallback {

    final InfoMessageDetailActivity activity;

    InfoLoadCallback(InfoMessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(k call, IOException e) {
        Logger.info(InfoMessageDetailActivity.TAG, "read request failed");
    }

    @Override
    public void onResponse(k call, ay response) throws IOException {
        final String result = response.h().g();
        Logger.debug(InfoMessageDetailActivity.TAG, "read reply: " + result);
        if (response.d() && JsonUtils.isSuccess(result)) {
            activity.handler2.post(new Runnable() {
                @Override
                public void run() {
                    InfoMessageDetailActivity a = activity;
                    int readCount = UpdateViewTask.toInt(a.infoMessage.bsCountOfRead) + 1;
                    a.infoMessage.bsCountOfRead = String.valueOf(readCount);
                    a.readCountView.setText(a.infoMessage.bsCountOfRead);
                    com.jalvirix.dao.InfoMessageDao.update(a, a.infoMessage, "bsCountOfRead");
                    a.loadDetailPage(a.infoMessage.bsFileName);
                }
            });
        } else if (!activity.handleErrorResponse(result)) {
            JSONObject json = JsonUtils.parse(result);
            final String msg = json != null ? json.optString("msg") : "";
            activity.handler2.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(activity, msg, Toast.LENGTH_SHORT);
                }
            });
        }
    }
}
