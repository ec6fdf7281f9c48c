/*
 * Handles the server's reply to adding a medical card. A reply with status "0" is parsed into a
 * family member and its card list. The member row is updated, the member's stored cards are
 * swapped for the parsed ones, and family and card listeners are told through EventBus. Any other
 * status goes first to handleErrorResponse; if that does not take it, the server's msg is shown.
 * Network and JSON failures both end in onLoadFailure.
 */
package com.jalvirix.ui.activity.user;

import android.database.DatabaseUtils;

import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.MedicalCardDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.MedicalCard;
import com.jalvirix.net.ApiCallbacks;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to adding a medical card from the card manager. On success the reply's member and its card
 * list replace the stored ones, and card listeners (the card manager among them) are told.
 */
class FamilyCallback implements ApiCallbacks.ResponseCallback {
    final CardManagerActivity activity;

    FamilyCallback(CardManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.debug("CardManagerActivity", "添加就诊卡失败");
        activity.onLoadFailure();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String json = response.body().string();
        Logger.debug("CardManagerActivity", "添加就诊卡返回=" + json);
        try {
            JSONObject object = new JSONObject(json);
            if ("0".equals(object.optString("status"))) {
                JSONObject data = object.optJSONObject("data");
                FamilyMember member = JsonUtils.parseFamilyMember(data);
                // Before the row is updated, the parsed member takes its userId from the family
                // the activity holds.
                member.userId = activity.family.userId;
                FamilyDao.update(activity, member, new String[0]);
                // Cards are parsed with member.id so each one belongs to this member. The old rows
                // are deleted next, before these are saved, so the delete cannot remove the new
                // cards.
                List<MedicalCard> cards = JsonUtils.parseCardList(data.optString("medicalcardlist"), member.id);
                // The member's stored cards mirror the server's list.
                MedicalCardDao.deleteList(activity, MedicalCardDao.queryList(activity,
                        "subjection=" + DatabaseUtils.sqlEscapeString(String.valueOf(member.id)), null, false));
                for (MedicalCard card : cards) {
                    // Each card gets the signed-in user's id before it is stored.
                    card.userId = activity.user.getUserId();
                    MedicalCardDao.save(activity, card);
                }
                EventBus.getInstance().notifyFamilyChanged(true, member);
                EventBus.getInstance().notifyCardsChanged(true);
            } else if (!activity.handleErrorResponse(json)) {
                activity.showMessage(activity, object.optString("msg"), true);
            }
        } catch (JSONException e) {
            // A malformed reply is handled like a network failure.
            e.printStackTrace();
            activity.onLoadFailure();
        }
    }
}
