/*
 * Handles the reply to a followed-list refresh for MyAttentionActivity. A successful reply is
 * parsed, every entry is flagged attended, and the entries are copied into cachedList and stored
 * with AttentionDao. MyAttentionRefreshSuccessTask then hands the cache to the adapter. A network
 * failure or an error reply steps currentPage back by one, only when it is above 1. Network
 * failures post MyAttentionRefreshFailureTask; error replies go to handleErrorResponse, with the
 * server msg shown if that returns false.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.misc.ResponseParser;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.AttentionDao;
import com.jalvirix.entities.MyAttentionEntity;
import com.jalvirix.net.ApiCallbacks;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

class MyAttentionRefreshCallback implements ApiCallbacks.ResponseCallback {

    final MyAttentionActivity activity;

    MyAttentionRefreshCallback(MyAttentionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        activity.hideLoadingDialog();
        // The page was not loaded: the next pull-up asks for it again.
        if (activity.currentPage > 1) {
            activity.currentPage--;
        }
        activity.handler2.post(new MyAttentionRefreshFailureTask(this));
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        activity.hideLoadingDialog();
        String result = response.body().string();
        Logger.debug("MyAttentionActivity", "下拉请求成功。" + result);
        if (response.isSuccessful() && JsonUtils.isSuccess(result)) {

            List<MyAttentionEntity> entityList = ResponseParser.parseAttentionList(result);
            for (MyAttentionEntity entity : entityList) {
                // The flag is set before the cache copy and the insert, since both hold these same
                // objects.
                entity.attended = "true";
            }
            // clear comes before addAll, so cachedList holds only this reply and not earlier pages
            // when adapter.updateData receives it.
            activity.cachedList.clear();
            activity.cachedList.addAll(entityList);
            AttentionDao.insert(activity, entityList);
            activity.handler2.post(new MyAttentionRefreshSuccessTask(this));
        } else {
            // Same step back as in onFailure: page 3 returns to 2, while page 1 stays 1.
            if (activity.currentPage > 1) {
                activity.currentPage--;
            }
            if (!activity.handleErrorResponse(result))
                activity.showMessage(activity, JsonUtils.parse(result).optString("msg"), true);
        }
    }
}
