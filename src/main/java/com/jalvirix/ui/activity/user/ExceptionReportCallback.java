/*
 * Handles the first load of ExceptionReportActivity's report list. Both callbacks hide the loading
 * dialog. On success, the member's cached reports are deleted and each element of data becomes an
 * ExceptionReport tagged with currentUid() and personId. The new list replaces activity.reports
 * and is saved through ExceptionReportDao. ExceptionReportAdapterTask is then posted to handler2
 * to rebuild the list. A failure posts ExceptionReportRefreshTask, and error replies go to
 * handleErrorResponse and then showMessage.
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

class ExceptionReportCallback implements ApiCallbacks.ResponseCallback {

    final ExceptionReportActivity activity;

    ExceptionReportCallback(ExceptionReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.hideLoadingDialog();
        activity.handler2.post(new ExceptionReportRefreshTask(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        activity.hideLoadingDialog();
        final String json = response.body().string();// 获取json数据
        Logger.i("ExceptionReportActivity","查询异常报告列表接口返回实体为" + json);

        if (response.isSuccessful() && JsonUtils.isSuccess(json)) { // 解析数据
            // 先删除本地缓存的该成员的报告
            String where = "uid=" + activity.currentUid() + " AND personId='" + activity.personId + "'";
            List<ExceptionReport> list = ExceptionReportDao.query(activity, where, null, false);
            // The deletion runs before the reply is parsed, so the old cache is gone even when
            // data holds no reports.
            ExceptionReportDao.delete(activity, list);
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
            // reports is reassigned to a new list rather than filled in place, and the adapter
            // task then wraps this new list in a fresh adapter.
            activity.reports = reports;
            ExceptionReportDao.save(activity, activity.reports);

            // The posted task binds the adapter, updates the empty view and ends the pull refresh.
            activity.handler2.post(new ExceptionReportAdapterTask(this));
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
