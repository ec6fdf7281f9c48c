/*
 * Handles the initial treatment-records request. On a successful response it deletes this user's
 * stored records and parses the new ones, stamping each with the user's mid. It keeps only records
 * whose realname matches familyName, and stores that subset both as activity.records and in the
 * database, then posts BindRecordsAdapterTask. A network failure or a failed response check posts
 * ReloadRecordsTask, which leaves records as they were.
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

class TreatmentRecordsLoadCallback implements ApiCallbacks.ResponseCallback {

    final TreatmentRecordsActivity activity;

    TreatmentRecordsLoadCallback(TreatmentRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.handler2.post(new ReloadRecordsTask(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The dialog is hidden before the body is read, so it goes away whether the response check
        // passes or fails.
        activity.hideLoadingDialog();
        String responseBody = response.body().string();
        Logger.info("TreatmentRecordsActivity", "就医记录返回实体为" + responseBody);
        // Non-JSON bodies return here, so neither the database nor records changes; the failure
        // task stops the refresh.
        if (!response.isSuccessful() || !JsonUtils.isSuccess(responseBody)) {
            activity.handler2.post(new ReloadRecordsTask(this));
            return;
        }

        //从数据库中取就医记录
        String whereClause = "mid=" + activity.user.mid;
        List<MyRegisterHospitalEntity> recordsInDb = RegisterHospitalDao.findAllWhere(activity, whereClause, null, false);
        // Stored rows for this mid are deleted before saving, so records missing from the new
        // response do not stay in the database.
        RegisterHospitalDao.delete(activity, recordsInDb);

        List<MyRegisterHospitalEntity> parsedRecords = ResponseParser.parseRegisterHospitalList(responseBody);
        for (MyRegisterHospitalEntity entity : parsedRecords) {
            entity.mid = activity.user.getMid();
        }

        //对返回的结果再过滤一次。得到就诊人的病历。
        List<MyRegisterHospitalEntity> filteredRecords = new ArrayList<>();
        for (MyRegisterHospitalEntity entity : parsedRecords) {
            if (activity.familyName.equals(entity.realname)) {
                filteredRecords.add(entity);
            }
        }
        // records is replaced, not added to. A server list with no matching realname leaves it
        // empty, and the bind task then shows the empty state.
        activity.records = filteredRecords;

        // Only the filtered subset is saved, unlike the pull-to-refresh path.
        RegisterHospitalDao.saveAll(activity, activity.records);
        activity.handler2.post(new BindRecordsAdapterTask(this));
    }
}
