/*
 * Handles the reply to the request that DeleteCardConfirmListener sends to clear the insurance
 * card. On status "0" the member in "data" replaces the shared currentFamily with the local
 * memberId kept. The record is saved through FamilyDao, and a DeleteCardRunnable is posted to
 * handler2. The activity is reached through two hops: the confirm listener, then its
 * DeleteCardDialogListener. Other statuses go through handleErrorResponse, and the "msg" text is
 * shown only when that returns false.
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

class DeleteCardCallback implements ResponseCallback {
    /**
     * The confirm listener that issued the request; its own listener field leads on to the
     * activity.
     */
    final DeleteCardConfirmListener listener;

    DeleteCardCallback(DeleteCardConfirmListener listener) {
        this.listener = listener;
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
                // Keeps the local memberId on the replacement object, so the saved record keeps
                // its local identity.
                familyMember.memberId = FriendInfoActivity.currentFamily.memberId;
                FriendInfoActivity.currentFamily = familyMember;
                FamilyDao.update(listener.listener.activity, FriendInfoActivity.currentFamily, new String[0]);

                listener.listener.activity.handler2.post(new DeleteCardRunnable(this));
            } else {
                if (!listener.listener.activity.handleErrorResponse(responseBody)) {
                    listener.listener.activity.showMessage(listener.listener.activity, jsonObject.getString("msg"), true);
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only printed, and the card views stay as they were.
            e.printStackTrace();
        }
    }
}
