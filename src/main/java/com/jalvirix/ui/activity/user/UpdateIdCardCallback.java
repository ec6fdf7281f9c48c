/*
 * Handles the reply to an ID card change for one family member in RealName2Activity. On status "0"
 * the stored member with this familyId is read and the returned member is parsed from data. The
 * parsed member takes the stored memberId, is written with FamilyDao.update and is announced
 * through EventBus. Other statuses go to handleErrorResponse, with the server msg shown if it
 * returns false. Network failures are only logged.
 */
package com.jalvirix.ui.activity.user;

import android.database.DatabaseUtils;

import com.jalvirix.dao.FamilyDao;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.entities.FamilyMember;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateIdCardCallback implements ApiCallbacks.ResponseCallback {
    final RealName2Activity activity;
    final String familyId;

    UpdateIdCardCallback(RealName2Activity activity, String familyId) {
        this.activity = activity;
        this.familyId = familyId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.debug("RealName2Activity", "请求失败＝ request : " + call.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String responseStr = response.body().string();
        Logger.debug("RealName2Activity", "修改身份证返回实体为＝" + responseStr);
        try {
            final JSONObject json = new JSONObject(responseStr);
            if (json.getString("status").equals("0")) {
                // sqlEscapeString wraps familyId in single quotes and doubles any inner quote, so
                // 12 becomes '12' in the where clause.
                final FamilyMember memberInfo = FamilyDao.query(activity, "familyid=" + DatabaseUtils.sqlEscapeString(familyId), null, false);
                final FamilyMember newInfo = JsonUtils.parseFamilyMember(json.optJSONObject("data"));
                // memberId is copied from the stored row rather than the reply, so the update
                // keeps the member's local identity.
                newInfo.memberId = memberInfo.memberId;
                FamilyDao.update(activity, newInfo, new String[0]);
                // Notification follows the database update, so listeners see the stored change.
                EventBus.getInstance().notifyFamilyChanged(true, newInfo);
            } else if (!activity.handleErrorResponse(responseStr)) {
                activity.showMessage(activity, json.getString("msg"), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
