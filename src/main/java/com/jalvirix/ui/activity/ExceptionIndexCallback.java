/*
 * Handles the server reply for one member's abnormal indicators. On success it deletes that
 * member's cached indicator rows, rebuilds the list from the reply's data object, stores it on the
 * fragment and in the local table, then posts ExceptionIndexViewUpdater through the fragment's
 * handler to redraw the view. The fragment field exceptionIndexes is shared with that updater,
 * which reads the field when it runs rather than receiving the list. A failed reply that is not a
 * login error shows the server's msg text.
 */
package com.jalvirix.ui.activity;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.HealthyDocExceptionIndexDao;
import com.jalvirix.entities.HealthyDocExceptionIndex;
import com.jalvirix.net.ApiCallbacks;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ExceptionIndexCallback implements ApiCallbacks.ResponseCallback
{
  final FamilyFragment owner;
  /**
   * Member whose rows are replaced; a null id reaches the SQL condition as the quoted text 'null',
   * because Java concatenates null as that word.
   */
  final String personId;

  ExceptionIndexCallback(FamilyFragment fragment, String string)
  {
    owner = fragment;
    personId = string;
  }

  /**
   * Transport failures are ignored here: no message is shown, and the cache and view are left
   * unchanged.
   */
  @Override
  public void onFailure(Call call, IOException e)
  {
  }

  @Override
  public void onResponse(Call call, Response response)
    throws IOException
  {
    String body = response.body().string();
    Logger.info("FamilyFragment", "查询健康档案接口返回实体为＝" + body);
    if ((response.isSuccessful()) && (JsonUtils.isSuccess(body)))
    {
      List<HealthyDocExceptionIndex> exceptionIndexList = null;
      // Single quotes are doubled so personId cannot break out of the SQL literal
      String condition = "uid=" + owner.getCurrentUserId() + " " + "AND" + " " + "personId" + "=" + "'" + (personId == null ? null : personId.replace("'", "''")) + "'";
      // Old rows are removed before the body is parsed. When data is missing or empty, the
      // member's cache is left empty and no redraw is posted.
      exceptionIndexList = HealthyDocExceptionIndexDao.query(owner.getActivity(), condition, null, false);
      HealthyDocExceptionIndexDao.delete(owner.getActivity(), exceptionIndexList);

      JSONObject jsonObject = JsonUtils.parse(body).optJSONObject("data");
      JSONArray indexArray = jsonObject == null ? null : jsonObject.optJSONArray("exItemList");
      // optString yields "" when numOfItems is absent, so the label then shows empty parentheses.
      String indexNum = jsonObject == null ? null : jsonObject.optString("numOfItems");
      List<HealthyDocExceptionIndex> indexList = new ArrayList<HealthyDocExceptionIndex>();;
      HealthyDocExceptionIndex exceptionIndex = null;
      if ((jsonObject != null) && (jsonObject.length() > 0))
      {
        // A missing exItemList leaves indexList empty. It is still stored and posted, so the
        // updater hides the section.
        for (int i = 0; indexArray != null && i < indexArray.length(); i++)
        {
          exceptionIndex = new HealthyDocExceptionIndex();
          JSONObject json = indexArray.optJSONObject(i);

          exceptionIndex.itemId = json.optString("itemId");
          exceptionIndex.projectId = json.optString("projectId");
          exceptionIndex.projectName = json.optString("projectName");
          exceptionIndex.checkResult = json.optString("checkResult");
          exceptionIndex.uid = owner.getCurrentUserId();
          exceptionIndex.personId = personId;
          indexList.add(exceptionIndex);
        }
        // Assigned before the insert and the post so that the updater finds the new list on the
        // fragment.
        owner.exceptionIndexes = indexList;
        HealthyDocExceptionIndexDao.insert(owner.getActivity(), owner.exceptionIndexes);

        owner.handler.post(new ExceptionIndexViewUpdater(this, indexNum));
      }
    }
    else if (owner.handleLoginError(body) != true)
    {
      owner.showMessage(owner.getActivity(), JsonUtils.parse(body).optString("msg"), true);
    }
  }
}
