/*
 * Handles the reply to a collection refresh for MyCollectActivity. A successful reply is parsed
 * into collectCache, which is cleared first, tagged with the user's sid, and stored with
 * CollectDao. MyCollectRefreshSuccessTask then passes the cache to the adapter. A network failure
 * or unsuccessful reply posts MyCollectRefreshFailureTask, which ends the refresh and steps
 * currentPage back.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.misc.ResponseParser;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.CollectDao;
import com.jalvirix.entities.MyCollectEntity;
import com.jalvirix.net.ApiCallbacks;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

class MyCollectRefreshCallback implements ApiCallbacks.ResponseCallback {
    final MyCollectActivity activity;

    MyCollectRefreshCallback(MyCollectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        Logger.info("MyCollectActivity", "request2()里的onFailure()执行了");
        activity.hideLoadingDialog();
        activity.handler2.post(new MyCollectRefreshFailureTask(this));
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        Logger.info("MyCollectActivity", "request2()里的onResponse()执行了");
        activity.hideLoadingDialog();
        String result = response.body().string();
        Logger.debug("MyCollectActivity", "下拉请求成功。" + result);
        if (response.isSuccessful() && JsonUtils.isSuccess(result)) {

            ArrayList<MyCollectEntity> entityList = ResponseParser.parseCollectList(result);
            activity.collectCache.clear();
            activity.collectCache.addAll(entityList);
            // The cache and entityList hold the same objects, so setting sid through the cache
            // also tags what CollectDao.insert stores.
            for (MyCollectEntity entity : activity.collectCache) {
                entity.sid = activity.userInfo.getSid();
            }
            CollectDao.insert(activity, entityList);
            activity.handler2.post(new MyCollectRefreshSuccessTask(this));
        } else {
            activity.handler2.post(new MyCollectRefreshFailureTask(this));
        }
    }
}
