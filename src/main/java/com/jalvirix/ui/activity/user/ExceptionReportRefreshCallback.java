/*
 * Handles the pull-to-refresh reply for ExceptionReportActivity's report list. Both callbacks hide
 * the loading dialog. On success, each element of data becomes an ExceptionReport tagged with
 * currentUid() and personId. The list fills cachedReports in place and is saved through
 * ExceptionReportDao, then ExceptionReportListUpdateTask is posted to handler2. A failure posts
 * ExceptionReportRefreshFailTask, and error replies go to handleErrorResponse and then
 * showMessage.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.ExceptionReportDao;
import com.jalvirix.entities.ExceptionReport;
import com.jalvirix.net.ApiCallbacks;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ExceptionReportRefreshCallback implements ApiCallbacks.ResponseCallback {

    final ExceptionReportActivity activity;

    ExceptionReportRefreshCallback(ExceptionReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.hideLoadingDialog();
        // The fail task resets the empty view from reports, not cachedReports, and ends the pull
        // refresh.
        activity.handler2.post(new ExceptionReportRefreshFailTask(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        activity.hideLoadingDialog();
        final String json = response.body().string();// 获取json数据
        Logger.i("ExceptionReportActivity","下拉请求成功。"+ json);

        if (response.isSuccessful() && JsonUtils.isSuccess(json)) {
            // 获取json数据
            JSONArray data = JsonUtils.parse(json).optJSONArray("data");

            List<ExceptionReport> reports = new ArrayList<ExceptionReport>();

            for (int i = 0; i < data.length(); i++) {
                ExceptionReport r = new ExceptionReport();
                JSONObject o = data.optJSONObject(i);

                r.mraid = o.optString("mraid");// 唯一标识
                r.smallImageUrl = o.optString("smallImageUrl");// 图片地址
                r.numOfExItems = o.optString("numOfExItems");// 异常指标项
                r.numOfItems = o.optString("numOfItems");// 指标项总数
                r.uid = activity.currentUid();
                r.personId = activity.personId;

                reports.add(r);
            }
            // Unlike the first load, cached rows are not deleted first; only the new reports are
            // saved.
            activity.cachedReports.clear();
            activity.cachedReports.addAll(reports);
            ExceptionReportDao.save(activity, reports);

            // The update task hands cachedReports to the adapter only when the list is non-empty.
            activity.handler2.post(new ExceptionReportListUpdateTask(this));

        } else {
            boolean jumped = activity.handleErrorResponse(json);
            if (!jumped) {
                JSONObject obj = JsonUtils.parse(json);
                String msg = obj.optString("msg");
                activity.showMessage(activity, msg, true);
            }
        }
    }
}
