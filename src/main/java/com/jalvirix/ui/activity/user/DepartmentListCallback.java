/*
 * Handles the reply to the request for the full department list during registration. On status "0"
 * each element of the data array is parsed and appended to activity.departments, and the local
 * department table is then cleared and rewritten from that list. Any other status goes to
 * handleErrorResponse, and the server's msg is shown when that returns false. The loading dialog
 * is hidden on network failure and, through finally, after any response whose body has been read,
 * including one that fails to parse.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.dao.DepartmentDao;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.entities.Department;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DepartmentListCallback implements ApiCallbacks.ResponseCallback {
    final RegisterActivity activity;

    DepartmentListCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.debug("RegisterActivity", "请求失败＝ request : " + call.toString());
        activity.hideLoadingDialog();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String content = response.body().string();
        Logger.debug("RegisterActivity", "获取全部科室返回实体为＝" + content);
        try {
            final JSONObject json = new JSONObject(content);
            final String status = json.getString("status");
            if (status.equals("0")) // 成功响应
            {
                activity.hideLoadingDialog();
                final JSONArray array = json.optJSONArray("data");
                // A missing or non-array data field gives a count of 0, so nothing is appended,
                // but the table is still cleared and rewritten from the existing list.
                final int count = array != null ? array.length() : 0;

                for (int i = 0; i < count; i++) {
                    Department item = JsonUtils.parseDepartment(array.optJSONObject(i));
                    activity.departments.add(item);
                }
                // The delete runs before the insert, so earlier stored rows are not left beside
                // the newly inserted ones.
                DepartmentDao.deleteAll(activity);
                DepartmentDao.insertAll(activity, activity.departments);// 保存到数据库
            } else {
                // The message is shown only when handleErrorResponse returns false.
                if (!activity.handleErrorResponse(content)) {
                    activity.showMessage(activity, json.getString("msg"), true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs after either branch or a JSONException, so the dialog is closed even when the
            // body is not valid JSON.
            activity.hideLoadingDialog();
        }
    }
}
