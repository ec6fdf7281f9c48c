/*
 * Handles the reply to changing a family member's insurance card number. A status "0" reply is
 * parsed into a member that keeps the old memberId. That member replaces the static
 * FriendInfoActivity.currentFamily and is stored. The card row, the completion text and family
 * listeners are then updated on handler2. Other statuses go to handleErrorResponse and then to a
 * message, while a network failure is only logged.
 */
package com.jalvirix.ui.activity.user;

import android.view.View;

import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.net.ApiCallbacks.ResponseCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to changing a member's insurance card number: the reply's member becomes currentFamily and
 * the card row shows the new number.
 */
class InsuranceCardUpdateCallback implements ResponseCallback {
    final FriendInfoActivity activity;

    InsuranceCardUpdateCallback(FriendInfoActivity activity) {
        this.activity = activity;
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
            // getString throws when status is missing; that lands in the catch below and nothing
            // is shown.
            if (jsonObject.getString("status").equals("0")) {
                FamilyMember familyMember = JsonUtils.parseFamilyMember(jsonObject.optJSONObject("data"));
                // memberId is copied from the member being replaced, so it must be read before
                // currentFamily is overwritten on the next line.
                familyMember.memberId = FriendInfoActivity.currentFamily.memberId;
                FriendInfoActivity.currentFamily = familyMember;
                FamilyDao.update(activity, FriendInfoActivity.currentFamily, new String[0]);
                // View changes are posted to handler2 rather than made on the callback's thread.
                activity.handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        FriendInfoActivity.currentInsuranceNumber = FriendInfoActivity.currentFamily.insuranceId;
                        activity.insuranceCardNumView.setText(FriendInfoActivity.currentFamily.insuranceId);
                        activity.insuranceCardLayout.setVisibility(View.VISIBLE);
                        activity.addInsuranceButton.setVisibility(View.GONE);
                        activity.completeInfoButton.setText(FriendInfoActivity.currentFamily.infoCompletion);
                        EventBus.getInstance().notifyFamilyChanged(true, FriendInfoActivity.currentFamily);
                    }
                });
            } else if (!activity.handleErrorResponse(responseBody)) {
                // As with status, a missing msg ends in the catch.
                activity.showMessage(activity, jsonObject.getString("msg"), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
