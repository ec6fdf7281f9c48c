/*
 * Handles the reply to the first password-recovery step, which requests a verification code.
 * Status "0" posts LoadInputTextRunnable to start the resend countdown. Status "10002" shows msg
 * and opens RegisterActivity. Status "1" only shows msg. The loading dialog is hidden before any
 * branch, and a network failure only logs the call.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.net.ApiCallbacks;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class BackPassCallback implements ApiCallbacks.ResponseCallback {

  final BackPassStep1Activity backPassActivity;

  BackPassCallback(BackPassStep1Activity backPassActivity) {
    this.backPassActivity = backPassActivity;
  }

  @Override public void onFailure(Call call, IOException e) {
    Logger.info("BackPassStep1Activity", "" + call.toString());
    backPassActivity.hideLoadingDialog();
  }

  @Override public void onResponse(Call call, Response response) throws IOException {
    backPassActivity.hideLoadingDialog();
    String body = response.body().string();
    Logger.info("BackPassStep1Activity", "返回实体为＝" + body);
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(body);
      String status = jsonObject.getString("status");
      // Status strings other than "0", "10002" and "1" fall through with no message.
      if (status.equals("0")) {
        // The countdown touches a view, so it is posted to handler2 rather than run on the
        // callback thread.
        backPassActivity.handler2.post(new LoadInputTextRunnable(this)); // 启动倒计时
      } else if (status.equals("10002")) {
        backPassActivity.showToastMessage(backPassActivity, jsonObject.getString("msg"));
        // For "10002" the user is sent to RegisterActivity, but this activity is not finished.
        Intent intent = new Intent(backPassActivity, RegisterActivity.class);
        backPassActivity.startActivity(intent);
      } else if (status.equals("1")) {
        backPassActivity.showToastMessage(backPassActivity, jsonObject.getString("msg"));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
