/*
 * Handles the first full load of the followed list for MyAttentionActivity. On success it deletes
 * every stored entry, parses the reply, and flags each entry attended. It then makes the result
 * the activity's attentionList, stores it, and posts MyAttentionSuccessTask. A network failure
 * posts MyAttentionFailureTask. An error reply goes to handleErrorResponse, and the server msg is
 * shown only if that returns false. The loading dialog is hidden first on every path.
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

class MyAttentionResponseCallback implements ApiCallbacks.ResponseCallback {

    final MyAttentionActivity activity;

    MyAttentionResponseCallback(MyAttentionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        activity.hideLoadingDialog();
        activity.handler2.post(new MyAttentionFailureTask(this));
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        activity.hideLoadingDialog();
        String result = response.body().string();
        Logger.debug("MyAttentionActivity", "我的关注返回实体为" + result);
        if (response.isSuccessful() && JsonUtils.isSuccess(result)) {

            // Old rows are removed before the new list is inserted, so storage follows this reply
            // instead of accumulating earlier entries.
            List<MyAttentionEntity> tempList = AttentionDao.queryAll(activity);
            AttentionDao.delete(activity, tempList);
            List<MyAttentionEntity> entityList = ResponseParser.parseAttentionList(result);
            for (MyAttentionEntity entity : entityList) {
                entity.attended = "true";
            }
            // The field now points to a new list object, and MyAttentionSuccessTask wraps this
            // same object in a new adapter.
            activity.attentionList = entityList;
            AttentionDao.insert(activity, activity.attentionList);
            activity.handler2.post(new MyAttentionSuccessTask(this));
        } else {
            if (!activity.handleErrorResponse(result))
                activity.showMessage(activity, JsonUtils.parse(result).optString("msg"), true);
        }
    }
}
