/*
 * Handles the reply to submitting feedback. Status "0" shows the success toast and posts
 * ClearFeedbackRunnable to empty the input. Any other status goes to handleErrorResponse, and msg
 * is shown only if that returns false. A network failure is only logged, with no message and the
 * text kept.
 */
package com.jalvirix.ui.activity.user;

import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.ui.view.ToastUtils;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class FeedbackCommitCallback implements ApiCallbacks.ResponseCallback {

  final UserCommitActivity commitActivity;

  FeedbackCommitCallback(UserCommitActivity commitActivity) {
    this.commitActivity = commitActivity;
  }

  @Override public void onFailure(Call call, IOException e) {
    Logger.info("UserCommitActivity", "" + call.toString());
  }

  @Override public void onResponse(Call call, Response response) throws IOException {
    String body = response.body().string();
    Logger.info("UserCommitActivity", "返回实体为＝" + body);
    JSONObject jsonObject = null;
    try {
      // getString throws when status or msg is missing; the catch only prints the trace, so the
      // input is not cleared.
      jsonObject = new JSONObject(body);
      if (jsonObject.getString("status").equals("0")) {
        ToastUtils.show(commitActivity, R.string.feedback_success, Toast.LENGTH_SHORT);
        // 提交成功清空
        commitActivity.handler2.post(new ClearFeedbackRunnable(this));
      } else {
        if (!commitActivity.handleErrorResponse(body)) {
          commitActivity.showMessage(commitActivity, jsonObject.getString("msg"), true);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
