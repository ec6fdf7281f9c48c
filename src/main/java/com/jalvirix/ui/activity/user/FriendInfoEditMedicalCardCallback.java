/*
 * Handles the reply to editing a medical card from FriendInfoActivity. It keeps the submitted
 * hospitalCode and cardNum for the follow-up task. On status "0", the card's mid from data is
 * passed to FriendInfoEditMedicalCardTask on handler2, which writes the submitted values into the
 * cached card. Other statuses go to handleErrorResponse and then showMessage.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.net.ApiCallbacks;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class FriendInfoEditMedicalCardCallback implements ApiCallbacks.ResponseCallback {

    final FriendInfoActivity activity;

    final String hospitalCode;

    final String cardNum;

    FriendInfoEditMedicalCardCallback(FriendInfoActivity activity, String hospitalCode, String cardNum) {
        this.activity = activity;
        this.hospitalCode = hospitalCode;
        this.cardNum = cardNum;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.d("FriendInfoActivity", "请求失败＝ request : " + call.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // 请求成功以后调用该方法，response为服务端返回的信息
        final String json = response.body().string();// 获取json数据
        Logger.d("FriendInfoActivity", "修改就诊卡返回实体为＝" + json);
        try {
            // JSONObject来获取status的信息
            JSONObject obj = new JSONObject(json);
            // optInt yields 0 when data is absent or not a number. mid is read before status is
            // checked and is used only on success.
            final int mid = obj.optInt("data");
            Logger.d("FriendInfoActivity", "就诊卡的mid的data=" + mid);
            // 取出字符串的status
            String status = obj.getString("status");
            // 判断返回的信息是否操作成功
            if (status.equals("0")) {
                Logger.d("FriendInfoActivity", "修改就诊卡成功");

                activity.handler2.post(new FriendInfoEditMedicalCardTask(this, mid));
            } else {
                boolean jumped = activity.handleErrorResponse(json);
                if (!jumped) {
                    String msg = obj.getString("msg");
                    activity.showMessage(activity, msg, true);
                }
            }
        } catch (JSONException e) {
            // A missing status or msg throws JSONException, which is printed and swallowed.
            e.printStackTrace();
        }
    }
}
