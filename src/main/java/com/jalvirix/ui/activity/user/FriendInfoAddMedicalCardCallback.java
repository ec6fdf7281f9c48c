/*
 * Handles the reply to adding a medical card for the member shown in FriendInfoActivity. When
 * status is "0", the returned member replaces the static currentFamily, keeping the old userId,
 * and is written through FamilyDao. Its medicalcardlist then replaces that member's cached cards
 * in MedicalCardDao. FriendInfoMedicalCardTask is posted to handler2 to refresh the list and
 * notify listeners. Other statuses go to handleErrorResponse and then showMessage.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.MedicalCardDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.MedicalCard;
import com.jalvirix.net.ApiCallbacks;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class FriendInfoAddMedicalCardCallback implements ApiCallbacks.ResponseCallback {

    final FriendInfoActivity activity;

    FriendInfoAddMedicalCardCallback(FriendInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.d("FriendInfoActivity", "请求失败＝ request : " + call.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // 请求成功以后调用该方法，response为服务端返回的信息
        final String json = response.body().string();// 获取json数据
        Logger.d("FriendInfoActivity", "添加就诊卡返回实体为＝" + json);
        try {
            JSONObject backJO = new JSONObject(json);
            if (backJO.getString("status").equals("0")) {
                // 添加就诊卡成功后更新界面
                JSONObject pData = backJO.optJSONObject("data");
                FamilyMember member = JsonUtils.parseFamilyMember(pData);
                // userId is copied from the old currentFamily before the swap, because the old
                // object is no longer reachable through currentFamily afterwards.
                member.userId = FriendInfoActivity.currentFamily.userId;
                FriendInfoActivity.currentFamily = member;
                FamilyDao.update(activity, FriendInfoActivity.currentFamily, new String[0]);
                final List<MedicalCard> list = JsonUtils.parseCardList(pData.getString("medicalcardlist"),
                        FriendInfoActivity.currentFamily.id);
                Logger.d("FriendInfoActivity", "添加就诊卡成功");
                // 用服务端返回的就诊卡替换本地缓存
                List<MedicalCard> cards = MedicalCardDao.queryList(activity,
                        "subjection=" + FriendInfoActivity.currentFamily.id, null, false);
                MedicalCardDao.deleteList(activity, cards);
                for (MedicalCard c : list) {
                    MedicalCardDao.save(activity, c);
                }
                activity.handler2.post(new FriendInfoMedicalCardTask(this, list));
            } else {
                boolean jumped = activity.handleErrorResponse(json);
                if (!jumped) {
                    activity.showMessage(activity, backJO.getString("msg"), true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
