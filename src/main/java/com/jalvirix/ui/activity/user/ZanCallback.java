package com.jalvirix.ui.activity.user;

import java.io.IOException;

import android.widget.Toast;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.InfoMessageDao;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.ui.view.ToastUtils;

import org.json.JSONObject;

import d.ay;
import d.k;

/**
 * Reply to the like toggle of the article. On success the like icon flips and the like count
 * goes up or down by one, on screen and in the stored article.
 */
class ZanCallback implements ApiCallbacks.ResponseCallback {

    final InfoMessageDetailActivity activity;

    ZanCallback(InfoMessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(k call, IOException e) {
        Logger.info(InfoMessageDetailActivity.TAG, "like request failed");
    }

    @Override
    public void onResponse(k call, ay response) throws IOException {
        final String result = response.h().g();
        Logger.debug(InfoMessageDetailActivity.TAG, "like reply: " + result);
        if (response.d() && JsonUtils.isSuccess(result)) {
            activity.handler2.post(new Runnable() {
                @Override
                public void run() {
                    InfoMessageDetailActivity a = activity;
                    boolean liked = !a.zanIcon.isSelected();
                    a.zanIcon.setSelected(liked);
                    if (liked) {
                        a.zanIcon.startAnimation(a.loadingAnimation);
                    }
                    a.agreeTotal = Math.max(0, a.agreeTotal + (liked ? 1 : -1));
                    a.zanText.setText(UpdateViewTask.formatCount(a.agreeTotal));
                    a.infoMessage.bsCountOfAgree = String.valueOf(a.agreeTotal);
                    InfoMessageDao.update(a, a.infoMessage, "bsCountOfAgree");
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
