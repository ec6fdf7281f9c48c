/*
 * Handles the pull-to-refresh request for treatment records. On success it stamps each parsed
 * record with the user's mid and keeps those whose realname matches familyName in pendingRecords.
 * It then saves the full parsed list to the database and posts PullRefreshUpdateTask. A network
 * error, an HTTP error or an unsuccessful JSON result posts PullRefreshFailureTask instead. List
 * work runs on the callback thread, while UI changes go through handler2.
 */
package com.jalvirix.ui.activity.records;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.misc.ResponseParser;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.RegisterHospitalDao;
import com.jalvirix.entities.MyRegisterHospitalEntity;
import com.jalvirix.net.ApiCallbacks;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class PullRefreshCallback implements ApiCallbacks.ResponseCallback {

    final TreatmentRecordsActivity activity;

    PullRefreshCallback(TreatmentRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.activity.hideLoadingDialog();
        this.activity.handler2.post(new PullRefreshFailureTask(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        this.activity.hideLoadingDialog();
        // An OkHttp body can be read only once, so it is kept as a string for logging, the success
        // check and parsing.
        String responseBody = response.body().string();
        Logger.info("TreatmentRecordsActivity", "下拉请求成功。" + responseBody);
        if (!response.isSuccessful() || !JsonUtils.isSuccess(responseBody)) {
            this.activity.handler2.post(new PullRefreshFailureTask(this));
            return;
        }
        List<MyRegisterHospitalEntity> newList = ResponseParser.parseRegisterHospitalList(responseBody);
        for (MyRegisterHospitalEntity entity : newList) {
            entity.mid = this.activity.user.getMid();
        }

        // pendingRecords is cleared before it is refilled. A refresh that matches nobody therefore
        // leaves it empty, and the update task then keeps the old list on screen.
        this.activity.pendingRecords.clear();
        //对返回的结果再过滤一次。得到就诊人的病历。
        List<MyRegisterHospitalEntity> filteredRecords = new ArrayList<>();
        for (MyRegisterHospitalEntity entity : newList) {
            if (this.activity.familyName.equals(entity.realname)) {
                filteredRecords.add(entity);
            }
        }
        this.activity.pendingRecords.addAll(filteredRecords);
        // Every parsed record is saved here, not only the filtered ones, and stored rows are not
        // deleted first.
        RegisterHospitalDao.saveAll(this.activity, newList);

        this.activity.handler2.post(new PullRefreshUpdateTask(this));
    }
}
