/*
 * Handles the server reply to a medical-card delete request sent by DeleteConfirmListener. When
 * the status is "0", it swaps the adapter's user for the family member parsed from the reply's
 * data object and saves that member. It then deletes the local card row whose cardNum matches the
 * card at the listener's position and posts DeleteSuccessRunnable. Any other status posts
 * DeleteErrorRunnable with the raw body. All adapter state is reached through
 * confirmListener.parentListener.adapter, so the card list must still hold the clicked position
 * when the reply arrives.
 */
package com.jalvirix.ui.adapter;

import android.database.DatabaseUtils;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.MedicalCardDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.MedicalCard;
import com.jalvirix.net.ApiCallbacks;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteCardCallback implements ApiCallbacks.ResponseCallback {
    final DeleteConfirmListener confirmListener;

    DeleteCardCallback(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onFailure(Call request, IOException e) {
        Logger.info("MedicalCardAdapter", "请求失败＝ request : " + request.toString());
    }

    @Override
    public void onResponse(Call request, Response response) throws IOException {
        // The OkHttp body can be read only once, so it is kept as a string for both the log and
        // the parse.
        String bodyString = response.body().string();
        Logger.info("MedicalCardAdapter", "删除就诊卡返回实体为＝" + bodyString);
        try {
            JSONObject object = new JSONObject(bodyString);
            String status = object.getString("status");
            if (status.equals("0")) {
                JSONObject json = object.optJSONObject("data");
                FamilyMember userInfo = JsonUtils.parseFamilyMember(json);
                // The parsed member takes the old user's userId before it replaces the user, so
                // the saved record keeps the same owner id.
                userInfo.userId = confirmListener.parentListener.adapter.user.userId;

                confirmListener.parentListener.adapter.user = userInfo;

                FamilyDao.save(confirmListener.parentListener.adapter.activity, confirmListener.parentListener.adapter.user);
                Logger.info("MedicalCardAdapter", "删除成功");

                // sqlEscapeString wraps the number in single quotes and doubles any quote inside,
                // so a value of O'1 becomes 'O''1' in the WHERE text.
                String cardCriteria = "cardNum=" + DatabaseUtils.sqlEscapeString(String.valueOf(confirmListener.parentListener.adapter.cards.get(confirmListener.parentListener.position).cardNum));
                MedicalCard card = MedicalCardDao.query(confirmListener.parentListener.adapter.activity, cardCriteria, null, false);

                MedicalCardDao.delete(confirmListener.parentListener.adapter.activity, card);

                confirmListener.parentListener.adapter.handler.post(new DeleteSuccessRunnable(this));
            } else {
                confirmListener.parentListener.adapter.handler.post(new DeleteErrorRunnable(this, bodyString));
            }

        } catch (JSONException e) {
            // Malformed JSON or a missing status key ends here with nothing posted, so no toast
            // appears and the list stays as it was.
            e.printStackTrace();
        }
    }
}
