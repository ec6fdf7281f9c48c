/*
 * Handles the server reply after registration in RegisterActivity. Status "0" builds a UserInfo
 * from the data object, adds the locally entered password after PasswordEncryptor, saves it with
 * UserDao, and posts NavigateAfterRegisterRunnable. Any other status shows msg as a toast and
 * passes the body to handleErrorResponse. Network failures are only logged.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.dao.UserDao;
import com.jalvirix.common.crypto.PasswordEncryptor;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.entities.UserInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseCallback implements ApiCallbacks.ResponseCallback {
    final RegisterActivity activity;

    LoginResponseCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.debug("RegisterActivity", "请求失败＝ request : " + call.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String content = response.body().string();
        Logger.debug("RegisterActivity", "onResponse():::barcode的值：" + activity.recommendCode);
        Logger.debug("RegisterActivity", "返回实体为＝" + content);
        try {
            final JSONObject json = new JSONObject(content);
            // data is read before status is checked, so a reply without data throws JSONException
            // and is only printed, even when it carries an error status.
            final String data = json.getString("data");
            final String status = json.getString("status");
            if (status.equals("0")) // 成功响应
            {
                // Every field below is read with getString, so one missing key aborts the save
                // through JSONException and no user is stored.
                final JSONObject dataJson = new JSONObject(data);
                final UserInfo infoEntry = new UserInfo();
                infoEntry.setUid(dataJson.getString("uid"));
                // The password comes from the activity's field, not the response, and is passed
                // through PasswordEncryptor.encrypt before it is stored.
                infoEntry.setPassword(PasswordEncryptor.encrypt(activity.password));
                infoEntry.setTicket(dataJson.getString("token"));
                infoEntry.setDeviceNum(dataJson.getString("devicenum"));
                infoEntry.setPhone(dataJson.getString("mobile"));
                infoEntry.setNickName(dataJson.getString("nickname"));
                infoEntry.setHeadshotUrl(dataJson.getString("headshoturl"));
                infoEntry.setIsRecommend(dataJson.getString("is_recommend"));
                infoEntry.setRecommendNumber(dataJson.getString("recommend_number"));
                infoEntry.setRecommendQrCodeUrl(dataJson.getString("recommend_qr_code_url"));
                UserDao.save(activity, infoEntry);
                // Posted only after UserDao.save returns, so the user record is written before
                // navigation starts.
                activity.handler2.post(new NavigateAfterRegisterRunnable(this));
            } else {
                // The toast is shown whether or not handleErrorResponse handles the error, unlike
                // the callbacks that check its result first.
                activity.showToastMessage(activity,json.getString("msg"));
                activity.handleErrorResponse(content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
