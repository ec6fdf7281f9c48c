/*
 * Handles the reply for an already registered account. On status "0" it builds a UserInfo from
 * data, gives it the account passed at construction, saves it through UserDao and posts
 * BindingAccountRegisteredTask to handler2. Other statuses toast msg; onFailure and parse errors
 * only log or print.
 */
package com.jalvirix.ui.activity.user;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.ApiCallbacks;

class BindingAccountRegisteredCallback implements ApiCallbacks.ResponseCallback {
    final BindingAccountRegisteredActivity activity;
    final String account;

    BindingAccountRegisteredCallback(BindingAccountRegisteredActivity activity, String account) {
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.info("BindingAccountRegisteredActivity", "请求失败＝ request : " + call.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = response.body().string();
        Logger.info("BindingAccountRegisteredActivity", "返回实体为＝" + body);

        try {
            JSONObject json = new JSONObject(body);
            String data = json.getString("data");
            String status = json.getString("status");
            if(status.equals("0")) {
                Logger.debug("BindingAccountRegisteredActivity", "-----找回请求第3步成功");
                // data holds the user as JSON text, so it is parsed a second time; if it is not an
                // object, the JSONException is caught below and nothing is saved.
                JSONObject userJson = new JSONObject(data);
                UserInfo user = JsonUtils.toUserInfo(userJson);
                // The account comes from the caller, not from the reply, and replaces any value
                // that JsonUtils.toUserInfo put there.
                user.account = this.account;
                String phone = user.phone;
                UserDao.save(this.activity, user);
                this.activity.handler2.post(new BindingAccountRegisteredTask(this));
            } else {
                this.activity.showToastMessage(this.activity, json.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
