/*
 * Handles the reply to changing a member's height from FriendInfoActivity. On status "0", the
 * returned member replaces the static currentFamily, keeping its userId. The height that was sent
 * is written over it, and the member is saved through FamilyDao. FriendInfoHeightTask is then
 * posted to handler2 to show the height and notify listeners. Other statuses go to
 * handleErrorResponse and then showMessage.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.net.ApiCallbacks;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class FriendInfoEditHeightCallback implements ApiCallbacks.ResponseCallback {

    final FriendInfoActivity activity;

    final String height;

    FriendInfoEditHeightCallback(FriendInfoActivity activity, String height) {
        this.activity = activity;
        this.height = height;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failure is only logged.
        Logger.d("FriendInfoActivity", "请求失败＝ request : " + call.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // 请求成功以后调用该方法，response为服务端返回的信息
        final String json = response.body().string();// 获取json数据
        Logger.d("FriendInfoActivity", "修改亲友身高返回实体为＝" + json);
        try {
            // JSONObject来获取status的信息
            JSONObject obj = new JSONObject(json);
            // 取出字符串的status
            String status = obj.getString("status");
            // 判断返回的信息是否操作成功
            if (status.equals("0")) {
                JSONObject backJO = obj.optJSONObject("data");
                FamilyMember member = JsonUtils.parseFamilyMember(backJO);
                member.userId = FriendInfoActivity.currentFamily.userId;
                FriendInfoActivity.currentFamily = member;
                // The height sent with the request overrides whatever height the reply's data
                // held, so the screen and cache show the submitted value.
                FriendInfoActivity.currentFamily.height = height;
                FamilyDao.update(activity, FriendInfoActivity.currentFamily, new String[0]);
                activity.handler2.post(new FriendInfoHeightTask(this));
            } else {
                boolean jumped = activity.handleErrorResponse(json);
                if (!jumped) {
                    String msg = obj.getString("msg");
                    activity.showMessage(activity, msg, true);
                }
            }
        } catch (JSONException e) {
            // A missing status or msg throws JSONException, which is printed, and nothing is
            // shown.
            e.printStackTrace();
        }
    }
}
