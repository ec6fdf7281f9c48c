/*
 * Handles the reply to reporting a share of the article. On success the increment runs on
 * handler2, so shareTotal, the share label and the stored bsCountOfShare change together. Other
 * replies go to handleErrorResponse and then to the server's msg. A failed request is only logged.
 */
package com.jalvirix.ui.activity.user;

import java.io.IOException;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.InfoMessageDao;
import com.jalvirix.net.ApiCallbacks;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reply to the share report. On success the share count goes up by one, on screen and in the
 * stored article.
 */
class ShareCallback implements ApiCallbacks.ResponseCallback {

    final InfoMessageDetailActivity activity;

    ShareCallback(InfoMessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.info(InfoMessageDetailActivity.TAG, "share report failed");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String result = response.body().string();
        Logger.debug(InfoMessageDetailActivity.TAG, "share reply: " + result);
        if (JsonUtils.isSuccess(result)) {
            activity.handler2.post(new Runnable() {
                @Override
                public void run() {
                    InfoMessageDetailActivity a = activity;
                    // E.g. shareTotal 41 becomes 42, the label shows formatCount(42) and "42" is
                    // stored.
                    a.shareTotal++;
                    a.shareText.setText(UpdateViewTask.formatCount(a.shareTotal));
                    a.infoMessage.bsCountOfShare = String.valueOf(a.shareTotal);
                    InfoMessageDao.update(a, a.infoMessage, "bsCountOfShare");
                }
            });
        } else if (!activity.handleErrorResponse(result)) {
            JSONObject json = JsonUtils.parse(result);
            // A body that is not JSON shows an empty message.
            activity.showMessage(activity, json != null ? json.optString("msg") : "", true);
        }
    }
}
