package com.jalvirix.ui.activity.user;

import java.io.IOException;

import android.widget.Toast;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.CollectDao;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.ui.view.ToastUtils;

import org.json.JSONObject;

import d.ay;
import d.k;

/**
 * Reply to the like toggle of a collected article. bsIsAgreed still holds the state from before
 * the toggle: on success it flips, the icon follows and the like count goes up or down by one,
 * on screen and in the stored entry.
 */
class PraiseCallback implements ApiCallbacks.ResponseCallback {

    final MyCollectInfoDetail detail;

    PraiseCallback(MyCollectInfoDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onFailure(k call, IOException e) {
    }

    @Override
    public void onResponse(k call, ay response) throws IOException {
        final String result = response.h().g();
        Logger.debug(MyCollectInfoDetail.TAG, "praise reply: " + result);
        if (response.d() && JsonUtils.isSuccess(result)) {
            detail.handler2.post(new Runnable() {
                @Override
                public void run() {
                    boolean liked = !"1".equals(detail.collectEntity.bsIsAgreed);
                    detail.collectEntity.bsIsAgreed = liked ? "1" : "0";
                    detail.zanIcon.setSelected(liked);
                    if (liked) {
                        detail.zanIcon.startAnimation(detail.loadingAnimation);
                    }
                    detail.spareInt1 = Math.max(0,
                            UpdateViewTask.toInt(detail.collectEntity.bsCountOfAgree) + (liked ? 1 : -1));
                    detail.collectEntity.bsCountOfAgree = String.valueOf(detail.spareInt1);
                    detail.zanText.setText(UpdateViewTask.formatCount(detail.spareInt1));
                    CollectDao.update(detail, detail.collectEntity, "bsIsAgreed", "bsCountOfAgree");
                }
            });
        } else if (!detail.handleErrorResponse(result)) {
            JSONObject json = JsonUtils.parse(result);
            final String msg = json != null ? json.optString("msg") : "";
            detail.handler2.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(detail, msg, Toast.LENGTH_SHORT);
                }
            });
        }
    }
}
