/*
 * Caches the relationship names used on the registration screen. A valid reply from RELATION_URL
 * with status "0" replaces every stored RelationShip with the names in the data array. Replies
 * from other URLs are accepted but change nothing. An invalid reply is passed to
 * handleErrorResponse, with no further message here. The loading dialog is hidden on both the
 * failure and the response path.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.RelationDao;
import com.jalvirix.entities.RelationShip;
import com.jalvirix.net.ApiCallbacks;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RegisterRelationCallback implements ApiCallbacks.ResponseCallback {

  final RegisterActivity registerActivity;

  RegisterRelationCallback(RegisterActivity registerActivity) {
    this.registerActivity = registerActivity;
  }

  @Override public void onFailure(Call call, IOException e) {
    registerActivity.hideLoadingDialog();
    // On failure the URL is compared only to decide whether to log; nothing is shown to the user.
    if (call.request().url().toString().equals(AppConstants.RELATION_URL)) {
      Logger.info("RegisterActivity", "" + call.toString());
    }
  }

  @Override public void onResponse(Call call, Response response) throws IOException {
    Logger.info("RegisterActivity", " onResponse : " + response.toString());
    registerActivity.hideLoadingDialog();
    String body = response.body().string();
    Logger.info("RegisterActivity", " onResponse : "+body);
    String url = response.request().url().toString();
    // The body must be both an HTTP success and pass JsonUtils.isSuccess before the status is
    // checked again below.
    boolean isValidResponse = response.isSuccessful() && JsonUtils.isSuccess(body);
    if (isValidResponse){
      // The request URL is compared as a whole string, so a URL with added query parameters does
      // not match.
      if (url.equals(AppConstants.RELATION_URL)) {
        Logger.info("RegisterActivity", "" + body);
        JSONObject jsonObject = null;
        List<RelationShip> relationShips = new ArrayList<RelationShip>();
        try {
          jsonObject = new JSONObject(body);
          if (jsonObject.getString("status").equals("0")) {
            JSONArray relations = jsonObject.optJSONArray("data");
            int relationCount = relations.length();
            for (int i = 0; i < relationCount; i++) {
              JSONObject relation = relations.optJSONObject(i);
              String name = relation.optString("name");
              // Only the name field is kept; an entry without it becomes a RelationShip with an
              // empty name.
              relationShips.add(new RelationShip(name));
            }
            // The table is cleared just before saving, so the cache holds exactly this reply's
            // list. A JSON error thrown before this point leaves the old cache in place.
            RelationDao.deleteAll(registerActivity);
            RelationDao.saveAll(registerActivity, relationShips);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } else {
      // The result of handleErrorResponse is ignored here, and no msg is shown.
      registerActivity.handleErrorResponse(body);
    }
  }
}
