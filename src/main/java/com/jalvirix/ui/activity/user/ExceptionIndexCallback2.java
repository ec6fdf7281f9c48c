/*
 * Handles the pull-to-refresh reply for ExceptionIndexActivity's list of exception indexes. Both
 * callbacks first hide the loading dialog. On success, each element of data becomes an
 * ExceptionIndex tagged with the activity's uid and personId. The new list replaces allIndexList
 * and is saved through ExceptionIndexDao2. ExceptionIndexListUpdateTask is then posted to handler2
 * to end the refresh. A failure posts ExceptionIndexRefreshTask instead, and error replies go to
 * handleErrorResponse and then showMessage.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.ExceptionIndexDao2;
import com.jalvirix.entities.ExceptionIndex;
import com.jalvirix.net.ApiCallbacks;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ExceptionIndexCallback2 implements ApiCallbacks.ResponseCallback {

    final ExceptionIndexActivity activity;

    ExceptionIndexCallback2(ExceptionIndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.hideLoadingDialog();
        // The refresh must still be ended on failure, so a task is posted that resets the empty
        // view and calls onRefreshComplete.
        activity.handler2.post(new ExceptionIndexRefreshTask(this));
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        activity.hideLoadingDialog();
        final String json = response.body().string();// 获取json数据
        Logger.i("ExceptionIndexActivity","下拉请求成功。"+ json);

        if (response.isSuccessful() && JsonUtils.isSuccess(json)) {

            JSONArray data = JsonUtils.parse(json).optJSONArray("data");
            List<ExceptionIndex> lists = new ArrayList<ExceptionIndex>();

            // A missing data array gives zero iterations, so allIndexList is emptied and saveAll
            // gets an empty list.
            for (int i = 0; data != null && i < data.length(); i++) {
                ExceptionIndex entity = new ExceptionIndex();
                JSONObject obj = data.optJSONObject(i);
                // json字段转换成实体属性
                entity.itemId = obj.optString("itemId");
                entity.projectId = obj.optString("projectId");
                entity.mraid = obj.optString("mraid");
                entity.projectName = obj.optString("projectName");
                entity.checkResult = obj.optString("checkResult");
                entity.compValue = obj.optString("compValue");
                entity.uid = activity.getUid();
                entity.personId = activity.personId;
                lists.add(entity);
            }

            // allIndexList is cleared and refilled in place rather than reassigned, so the same
            // list object handed to the adapter sees the new rows.
            activity.allIndexList.clear();
            activity.allIndexList.addAll(lists);
            ExceptionIndexDao2.saveAll(activity, lists);

            activity.handler2.post(new ExceptionIndexListUpdateTask(this));
        } else {
            boolean jumped = activity.handleErrorResponse(json);
            if (!jumped) {
                JSONObject obj = JsonUtils.parse(json);
                if (obj != null) {
                    String msg = obj.optString("msg");
                    activity.showMessage(activity, msg, true);
                }
            }
        }
    }
}
