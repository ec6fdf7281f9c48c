/*
 * Handles the reply to a weight change. On status "0" the member parsed from "data" replaces the
 * shared currentFamily with the local memberId kept, and its weight is overwritten with the sent
 * value. The record is then saved through FamilyDao, and a RemarkUpdateRunnable is posted to
 * handler2. Other statuses go through handleErrorResponse, and the "msg" text is shown only when
 * that returns false.
 */
package com.jalvirix.ui.activity.user;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.net.ApiCallbacks.ResponseCallback;

/**
 * Handles the weight update response.
 */
class RemarkUpdateCallback implements ResponseCallback {
    final FriendInfoActivity activity;
    /**
     * Weight text as sent; it overrides the weight contained in the reply.
     */
    final String weight;

    RemarkUpdateCallback(FriendInfoActivity activity, String weight) {
        this.activity = activity;
        this.weight = weight;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.log("FriendInfoActivity", call.toString() + "");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String responseBody = response.body().string();
        Logger.log("FriendInfoActivity", responseBody + "");

        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            String status = jsonObject.getString("status");
            if (status.equals("0")) {
                FamilyMember familyMember = JsonUtils.parseFamilyMember(jsonObject.optJSONObject("data"));
                // The local memberId is carried over so the replacement object keeps its local
                // identity.
                familyMember.memberId = FriendInfoActivity.currentFamily.memberId;
                FriendInfoActivity.currentFamily = familyMember;
                // This is assigned after the swap so the sent weight is what gets stored and
                // shown.
                FriendInfoActivity.currentFamily.weight = weight;
                FamilyDao.update(activity, FriendInfoActivity.currentFamily, new String[0]);

                activity.handler2.post(new RemarkUpdateRunnable(this));
            } else {
                if (!activity.handleErrorResponse(responseBody)) {
                    activity.showMessage(activity, jsonObject.getString("msg"), true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
