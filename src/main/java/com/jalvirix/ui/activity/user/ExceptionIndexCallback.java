/*
 * Handles the exception index list response for the activity's user and person, hiding the loading
 * dialog first in every outcome. On success the stored rows for that uid and personId are deleted,
 * and the "data" array becomes new rows. Those rows are saved and replace indexList before an
 * adapter rebuild is posted through handler2. A failed call posts only the empty-state update and
 * refresh end, keeping the old list.
 */
package com.jalvirix.ui.activity.user;

import android.database.DatabaseUtils;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.ExceptionIndexDao2;
import com.jalvirix.entities.ExceptionIndex;
import com.jalvirix.net.ApiCallbacks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP callback for the exception index list API.
 * Parses the JSON response and populates the index list.
 */
class ExceptionIndexCallback implements ApiCallbacks.ResponseCallback {
    final ExceptionIndexActivity activity;

    ExceptionIndexCallback(ExceptionIndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call request, IOException e) {
        activity.hideLoadingDialog();
        activity.handler2.post(new ExceptionIndexRefreshFinisher(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        activity.hideLoadingDialog();
        String responseStr = response.body().string();
        Logger.info("ExceptionIndexActivity", "查询异常指标列表接口返回实体为" + responseStr);
        if (response.isSuccessful() && JsonUtils.isSuccess(responseStr)) {
            // 获取原来的数据
            String where = "uid=" + activity.getUid() + " AND personId="
                    + DatabaseUtils.sqlEscapeString(String.valueOf(activity.personId));
            // The filter reads, for example, uid=12 AND personId='7': sqlEscapeString wraps the
            // person id in quotes and doubles any single quote inside it.
            List<ExceptionIndex> tmpList = ExceptionIndexDao2.query(activity, where, null, false);
            // The delete happens before parsing, so a successful body with no rows leaves none
            // stored for this person.
            ExceptionIndexDao2.deleteAll(activity, tmpList);
            JSONObject jsonObj = JsonUtils.parse(responseStr);
            JSONArray jsonArr = jsonObj.optJSONArray("data");
            List<ExceptionIndex> list = new ArrayList<>();
            // A missing or non-array "data" gives zero passes, so indexList becomes empty and the
            // empty state is shown.
            for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
                ExceptionIndex exceptionIndex = new ExceptionIndex();
                JSONObject jobj = jsonArr.optJSONObject(i);
                exceptionIndex.itemId = jobj.optString("itemId");
                exceptionIndex.projectId = jobj.optString("projectId");
                exceptionIndex.mraid = jobj.optString("mraid");
                exceptionIndex.projectName = jobj.optString("projectName");
                exceptionIndex.checkResult = jobj.optString("checkResult");
                exceptionIndex.compValue = jobj.optString("compValue");
                // Each row is stamped with the same uid and personId the filter uses, so the next
                // successful response deletes exactly these rows.
                exceptionIndex.uid = activity.getUid();
                exceptionIndex.personId = activity.personId;
                list.add(exceptionIndex);
            }
            // 填充列表数据
            activity.indexList = list;
            ExceptionIndexDao2.saveAll(activity, activity.indexList);
            activity.handler2.post(new ExceptionIndexAdapterUpdater(this));
        } else {
            // When handleErrorResponse returns true, nothing is shown. Otherwise the "msg" field
            // is shown, or an empty string when the body is not JSON.
            if (activity.handleErrorResponse(responseStr)) {
                return;
            } else {
                JSONObject jsonObject = JsonUtils.parse(responseStr);
                String msg = jsonObject != null ? jsonObject.optString("msg") : "";
                activity.showMessage(activity, msg, true);
            }
        }
    }
}
