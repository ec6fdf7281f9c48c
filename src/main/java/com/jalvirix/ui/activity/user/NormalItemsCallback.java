/*
 * Handles the server reply that lists the normal items of one report, mirroring the abnormal-items
 * path. A reply that is HTTP-successful and passes JsonUtils.isSuccess deletes the cached
 * ExceptionIndexNormal rows for the current uid, personId and mraid. It rebuilds those rows from
 * data.itemList, stores them on the activity and in the database, then posts
 * NormalItemsViewRunnable. Any other reply is offered to handleErrorResponse, and its msg is shown
 * only if that returns false. Network failures are ignored.
 */
package com.jalvirix.ui.activity.user;

import android.database.DatabaseUtils;

import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.ExceptionIndexNormalDao;
import com.jalvirix.entities.ExceptionIndexNormal;
import com.jalvirix.net.ApiCallbacks;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class NormalItemsCallback implements ApiCallbacks.ResponseCallback {

  final ReportDetailsActivity reportActivity;
  final String mraid;

  NormalItemsCallback(ReportDetailsActivity reportActivity, String mraid) {
    this.reportActivity = reportActivity;
    this.mraid = mraid;
  }

  /**
   * A failure leaves the cached rows and the visible list untouched and shows nothing.
   */
  @Override public void onFailure(Call call, IOException e) {
  }

  @Override public void onResponse(Call call, Response response) throws IOException {
    // The body is read once into a string, because the response body cannot be consumed twice.
    String body = response.body().string();
    boolean goodResponse = response.isSuccessful() && JsonUtils.isSuccess(body);
    if (goodResponse) {
      // The uid is concatenated raw, while personId and mraid are quoted. The rows inserted below
      // carry the same three values, so a later reply deletes exactly these.
      String where = "uid=" + reportActivity.getUid() + " AND personId="
          + DatabaseUtils.sqlEscapeString(String.valueOf(reportActivity.personId))
          + " AND mraid=" + DatabaseUtils.sqlEscapeString(String.valueOf(mraid)) + " ";
      List<ExceptionIndexNormal> exceptionIndexNormals = ExceptionIndexNormalDao.query(reportActivity, where, null, false);
      ExceptionIndexNormalDao.delete(reportActivity, exceptionIndexNormals);
      JSONObject normalObject = JsonUtils.parse(body).optJSONObject("data");
      // A missing data object or itemList is replaced with an empty one, so the optX calls never
      // run on null.
      if (normalObject == null) normalObject = new JSONObject();
      JSONArray itemListArray = normalObject.optJSONArray("itemList");
      if (itemListArray == null) itemListArray = new JSONArray();
      // optString gives "" when numOfItems is missing, and the title then shows empty.
      String numOfItems = normalObject.optString("numOfItems");
      List<ExceptionIndexNormal> exceptionIndexNormalList = new ArrayList<ExceptionIndexNormal>();
      // An empty data object skips the insert and the UI post, even though the old rows were
      // already deleted above.
      if (normalObject != null && normalObject.length() > 0) {
        for (int i = 0; i < itemListArray.length(); ++i) {
          ExceptionIndexNormal exceptionIndexNormal = new ExceptionIndexNormal();
          // Each row's mraid comes from the item itself, while uid and personId come from the
          // activity.
          JSONObject itemObject = itemListArray.optJSONObject(i);
          exceptionIndexNormal.itemId = itemObject.optString("itemId");
          exceptionIndexNormal.projectId = itemObject.optString("projectId");
          exceptionIndexNormal.mraid = itemObject.optString("mraid");
          exceptionIndexNormal.projectName = itemObject.optString("projectName");
          exceptionIndexNormal.checkResult = itemObject.optString("checkResult");
          exceptionIndexNormal.compValue = itemObject.optString("compValue");
          exceptionIndexNormal.uid = reportActivity.getUid();
          exceptionIndexNormal.personId = reportActivity.personId;
          exceptionIndexNormalList.add(exceptionIndexNormal);
        }
        reportActivity.normalItems = exceptionIndexNormalList;
        // The list is assigned to the activity before the insert, and the posted runnable reads
        // the list from that field.
        ExceptionIndexNormalDao.insert(reportActivity, reportActivity.normalItems);
        reportActivity.handler2.post(new NormalItemsViewRunnable(this, numOfItems));
      }
    } else {
      if (!reportActivity.handleErrorResponse(body)) {
        JSONObject jsonObject = JsonUtils.parse(body);
        reportActivity.showMessage(reportActivity, jsonObject.optString("msg"), true);
      }
    }
  }
}
