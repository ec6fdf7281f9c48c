/*
 * Handles the server reply that lists the abnormal items of one report. On a reply that is
 * HTTP-successful and passes JsonUtils.isSuccess, it deletes the cached rows for the current uid,
 * personId and mraid. It then rebuilds ExceptionIndexAbnormal entities from data.exItemList,
 * stores them on the activity and in the database, and posts AbnormalItemsViewRunnable to render
 * them. Any other reply goes to the activity's handleErrorResponse first, and its msg is shown
 * only if that returns false.
 */
package com.jalvirix.ui.activity.user;

import android.database.DatabaseUtils;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.ExceptionIndexDao;
import com.jalvirix.entities.ExceptionIndexAbnormal;
import com.jalvirix.net.ApiCallbacks;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AbnormalItemsCallback implements ApiCallbacks.ResponseCallback {

  final ReportDetailsActivity reportActivity;
  final String mraid;

  AbnormalItemsCallback(ReportDetailsActivity reportActivity, String mraid) {
    this.reportActivity = reportActivity;
    this.mraid = mraid;
  }

  /**
   * A network failure is ignored: no message is shown and the cached items and view stay as they
   * were.
   */
  @Override public void onFailure(Call call, IOException e) {
  }

  @Override public void onResponse(Call call, Response response) throws IOException {
    // The body can be read only once, so it is kept as a string and reused for the success check,
    // the parse and the error path.
    String body = response.body().string();
    boolean goodResponse = response.isSuccessful() && JsonUtils.isSuccess(body);
    if (goodResponse) {
      // The uid is concatenated as is, while personId and mraid are quoted with sqlEscapeString.
      // The same three keys are also stamped onto each new row below, so this delete clears
      // exactly the rows a previous reply inserted.
      String where = "uid=" + reportActivity.getUid() + " AND personId="
          + DatabaseUtils.sqlEscapeString(String.valueOf(reportActivity.personId))
          + " AND mraid=" + DatabaseUtils.sqlEscapeString(String.valueOf(mraid)) + " ";
      List<ExceptionIndexAbnormal> exceptionIndexAbnormals = ExceptionIndexDao.query(reportActivity, where, null, false);
      ExceptionIndexDao.delete(reportActivity, exceptionIndexAbnormals);
      JSONObject exceptionIndexObject = JsonUtils.parse(body).optJSONObject("data");
      // A missing data object or exItemList is replaced with an empty one, so the optX calls below
      // never run on null.
      if (exceptionIndexObject == null) exceptionIndexObject = new JSONObject();
      JSONArray exceptionIndexArray = exceptionIndexObject.optJSONArray("exItemList");
      if (exceptionIndexArray == null) exceptionIndexArray = new JSONArray();
      String numOfExItems = exceptionIndexObject.optString("numOfExItems");
      String smallImageUrl = exceptionIndexObject.optString("smallImageUrl");
      Logger.info("ReportDetailsActivity", "smallImageUrl="+smallImageUrl);
      // The thumbnail URL is stored on the activity even when the item list turns out empty.
      reportActivity.thumbnailUrl = smallImageUrl;
      List<ExceptionIndexAbnormal> exceptionIndexAbnormalList = new ArrayList<ExceptionIndexAbnormal>();
      // An empty data object skips the loop, the insert and the UI post. In that case the rows
      // deleted above are not replaced and the visible list is not refreshed.
      if (exceptionIndexObject != null && exceptionIndexObject.length() > 0) {
        for (int i = 0; i < exceptionIndexArray.length(); ++i) {
          ExceptionIndexAbnormal exceptionIndexAbnormal = new ExceptionIndexAbnormal();
          JSONObject itemObject = exceptionIndexArray.optJSONObject(i);
          exceptionIndexAbnormal.itemId = itemObject.optString("itemId");
          exceptionIndexAbnormal.projectId = itemObject.optString("projectId");
          exceptionIndexAbnormal.mraid = itemObject.optString("mraid");
          exceptionIndexAbnormal.projectName = itemObject.optString("projectName");
          exceptionIndexAbnormal.checkResult = itemObject.optString("checkResult");
          exceptionIndexAbnormal.compValue = itemObject.optString("compValue");
          // The uid and personId come from the activity rather than the reply, so the rows match
          // the delete query above.
          exceptionIndexAbnormal.uid = reportActivity.getUid();
          exceptionIndexAbnormal.personId = reportActivity.personId;
          exceptionIndexAbnormalList.add(exceptionIndexAbnormal);
        }
        reportActivity.abnormalItems = exceptionIndexAbnormalList;
        ExceptionIndexDao.insert(reportActivity, reportActivity.abnormalItems);
        // View changes are handed to handler2 instead of being made here on the OkHttp callback
        // thread.
        reportActivity.handler2.post(new AbnormalItemsViewRunnable(this, numOfExItems, smallImageUrl));
      }
    } else {
      if (!reportActivity.handleErrorResponse(body)) {
        JSONObject jsonObject = JsonUtils.parse(body);
        reportActivity.showMessage(reportActivity, jsonObject.optString("msg"), true);
      }
    }
  }
}
