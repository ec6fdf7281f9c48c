/*
 * Handles the reply to adding a family member. A status of "0" parses data into a FamilyMember,
 * saves it through FamilyDao, refreshes the EventBus and posts AddPersonDoneRunnable to finish the
 * screen flow. Any other status goes to handleErrorResponse, and the reply's msg is shown only if
 * that returns false. The loading dialog is hidden first on both the failure and the response
 * path.
 */
package com.jalvirix.ui.activity.user;

import android.widget.Toast;

import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.ui.view.ToastUtils;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class AddPersonCallback implements ApiCallbacks.ResponseCallback {

  final AddPersonActivity addPersonActivity;

  AddPersonCallback(AddPersonActivity addPersonActivity) {
    this.addPersonActivity = addPersonActivity;
  }

  @Override public void onFailure(Call call, IOException e) {
    addPersonActivity.hideLoadingDialog();
    // The toast is shown with an empty text.
    ToastUtils.show(addPersonActivity, "", Toast.LENGTH_SHORT);
  }

  @Override public void onResponse(Call call, Response response) throws IOException {
    // The dialog is hidden before parsing, so it also closes when the body is not valid JSON.
    addPersonActivity.hideLoadingDialog();
    String body = response.body().string();
    Logger.info("AddPersonActivity", "添加人界面添加亲友返回实体为＝" + body);
    try {
      JSONObject jsonObject = new JSONObject(body);
      // getString throws if status is missing. The catch below then only prints the trace and
      // shows nothing to the user.
      if (jsonObject.getString("status").equals("0")) {
        JSONObject personObject = JsonUtils.parse(body).optJSONObject("data");
        final FamilyMember familyMember = JsonUtils.parseFamilyMember(personObject);
        // The member is saved and the refresh is raised before the UI runnable is posted, so
        // listeners reached by that runnable see the stored member.
        FamilyDao.save(addPersonActivity, familyMember);
        EventBus.getInstance().refresh();
        addPersonActivity.handler2.post(new AddPersonDoneRunnable(this, familyMember));
      } else {
        if (!addPersonActivity.handleErrorResponse(body)) {
          addPersonActivity.showMessage(addPersonActivity, jsonObject.getString("msg"), true);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
