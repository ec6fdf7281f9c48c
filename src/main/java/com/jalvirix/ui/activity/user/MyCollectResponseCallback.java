/*
 * Handles the first full load of the collection for MyCollectActivity. On success it deletes the
 * stored rows whose sid matches the current user and replaces collectedList with the parsed reply.
 * It tags each entry with that sid, stores them, and posts MyCollectSuccessTask. A network failure
 * or unsuccessful reply posts MyCollectFailureTask instead.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.misc.ResponseParser;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.CollectDao;
import com.jalvirix.entities.MyCollectEntity;
import com.jalvirix.net.ApiCallbacks;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

class MyCollectResponseCallback implements ApiCallbacks.ResponseCallback {

    final MyCollectActivity activity;

    MyCollectResponseCallback(MyCollectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        Logger.info("MyCollectActivity", "request()里的onFailure()执行了");
        // The loading dialog is not hidden here; MyCollectFailureTask hides it, so both failure
        // paths close it.
        activity.handler2.post(new MyCollectFailureTask(this));
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        Logger.info("MyCollectActivity", "request()里的onResponse()执行了");
        activity.hideLoadingDialog();
        String result = response.body().string();
        Logger.debug("MyCollectActivity", "-----我的收藏返回----" + " " + result);
        if (response.isSuccessful() && JsonUtils.isSuccess(result)) {
            // Only rows whose sid is the current user's are removed, so rows stored under another
            // sid stay in the table.
            List<MyCollectEntity> cacheList = CollectDao.query(activity, "sid=" + activity.userInfo.sid, null, false);
            CollectDao.delete(activity, cacheList);
            activity.collectedList = ResponseParser.parseCollectList(result);
            for (MyCollectEntity entity : activity.collectedList) {
                entity.sid = activity.userInfo.getSid();
            }
            CollectDao.insert(activity, activity.collectedList);
            activity.handler2.post(new MyCollectSuccessTask(this));
        } else {
            activity.handler2.post(new MyCollectFailureTask(this));
        }
    }
}
