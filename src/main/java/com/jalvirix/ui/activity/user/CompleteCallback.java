package com.jalvirix.ui.activity.user;

import java.io.IOException;

import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.ui.view.ToastUtils;

import org.json.JSONObject;

import d.ay;
import d.k;

/**
 * Reply to the collect toggle of the article. On success the collect button flips between
 * "collect" and "collected".
 */
class CompleteCallback implements ApiCallbacks.ResponseCallback {

    final InfoMessageDetailActivity activity;

    CompleteCallback(InfoMessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(k call, IOException e) {
        Logger.info(InfoMessageDetailActivity.TAG, "collect request failed");
    }

    @Override
    public void onResponse(k call, ay response) throws IOException {
        final String result = response.h().g();
        Logger.debug(InfoMessageDetailActivity.TAG, "collect reply: " + result);
        if (response.d() && JsonUtils.isSuccess(result)) {
            activity.handler2.post(new Runnable() {
                @Override
                public void run() {
                    boolean collected = !activity.completeView.isSelected();
                    activity.completeView.setSelected(collected);
                    activity.completeView.setText(collected ? R.string.a4_uncollect : R.string.a4_collect);
                    ToastUtils.show(activity, collected ? R.string.a4_collect_done : R.string.a4_uncollect_done,
                            Toast.LENGTH_SHORT);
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
