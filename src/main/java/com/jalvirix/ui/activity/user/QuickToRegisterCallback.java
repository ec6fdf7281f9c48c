/*
 * Handles the pull-to-refresh request in QuickToRegisterActivity. A successful reply is parsed
 * into pendingEntities, saved with QuickToRegisterDao and shown through ShowQuickListTask on
 * handler2. A network failure instead posts RefreshQuickListTask, which updates the empty view
 * from the activity's entities list and stops the refresh indicator.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.dao.QuickToRegisterDao;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.misc.ResponseParser;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.entities.QuickToRegisterEntity;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 处理下拉刷新请求的响应
 */
class QuickToRegisterCallback implements ApiCallbacks.ResponseCallback {
    final QuickToRegisterActivity activity;

    QuickToRegisterCallback(QuickToRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.hideLoadingDialog();
        activity.handler2.post(new RefreshQuickListTask(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        activity.hideLoadingDialog();
        final String result = response.body().string();
        Logger.info("QuickToRegisterActivity", "下拉请求成功。" + result);
        if (response.isSuccessful() && JsonUtils.isSuccess(result)) {
            final ArrayList<QuickToRegisterEntity> tempList = ResponseParser.parseQuickRegisterList(result);
            // pendingEntities is replaced rather than appended to, so ShowQuickListTask sees only
            // the latest reply.
            activity.pendingEntities.clear();
            activity.pendingEntities.addAll(tempList);
            // The same parsed list is saved locally before the UI update is posted.
            QuickToRegisterDao.saveAll(activity, tempList);
            activity.handler2.post(new ShowQuickListTask(this));
        }
    }
}
