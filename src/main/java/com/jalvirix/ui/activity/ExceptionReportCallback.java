/*
 * Handles the reply for one member's abnormal reports, which also carries that member's abnormal
 * indicators. On success it replaces the member's cached report rows with data.exReportList,
 * stores them on the fragment and posts ExceptionReportUiUpdater. It then does the same for
 * data.exItemList with the indicator table and posts ExceptionIndexUiUpdater. Each step deletes
 * the old rows before the new ones are built, and both updaters read the fragment's lists when
 * they run. A failed reply that is not a login error shows the server's msg; transport failures
 * are ignored.
 */
package com.jalvirix.ui.activity;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.HealthyDocExceptionIndexDao;
import com.jalvirix.dao.HealthyDocExceptionReportDao;
import com.jalvirix.entities.HealthyDocExceptionIndex;
import com.jalvirix.entities.HealthyDocExceptionReport;
import com.jalvirix.net.ApiCallbacks;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ExceptionReportCallback implements ApiCallbacks.ResponseCallback
{
  final FamilyFragment owner;
  /**
   * Member whose rows are replaced; a null id enters the condition as the quoted text 'null'.
   */
  final String personId;

  ExceptionReportCallback(FamilyFragment fragment, String string)
  {
    owner = fragment;
    personId = string;
  }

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
      List<HealthyDocExceptionReport> exceptionReportList = null;
      // Single quotes are doubled so personId cannot break out of the SQL literal
      String condition = "uid=" + owner.getCurrentUserId() + " " + "AND" + " " + "personId" + "=" + "'" + (personId == null ? null : personId.replace("'", "''")) + "'";
      exceptionReportList = HealthyDocExceptionReportDao.query(owner.getActivity(), condition, null, false);
      // This delete happens even when data turns out to be missing, which leaves the member with
      // no cached reports and no redraw.
      HealthyDocExceptionReportDao.delete(owner.getActivity(), exceptionReportList);
      JSONObject jsonObject = JsonUtils.parse(body).optJSONObject("data");
      JSONArray jsonArray = jsonObject == null ? null : jsonObject.optJSONArray("exReportList");
      // Defaults to "" when data is absent; optString also returns "" when the key is missing,
      // giving a label with empty parentheses.
      String exReportNum = jsonObject == null ? "" : jsonObject.optString("numOfExReports");
      List<HealthyDocExceptionReport> reportList = new ArrayList<HealthyDocExceptionReport>();;
      HealthyDocExceptionReport report = null;
      // An empty or absent data object skips both the reports and the indicators, so neither cache
      // is refilled after the delete above.
      if ((jsonObject != null) && (jsonObject.length() > 0))
      {
        // A missing exReportList gives an empty reportList, which is still stored and posted so
        // the updater switches to the no-report view.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++)
        {
          report = new HealthyDocExceptionReport();
          JSONObject json = jsonArray.optJSONObject(i);

          report.mraid = json.optString("mraid");
          report.date = json.optString("date");
          report.hospitalName = json.optString("hospitalName");
          report.deptName = json.optString("deptName");
          report.uid = owner.getCurrentUserId();
          report.personId = personId;
          reportList.add(report);
        }


        // Assigned before the insert and the post so that ExceptionReportUiUpdater reads the new
        // list from the fragment.
        owner.exceptionReports = reportList;
        HealthyDocExceptionReportDao.insert(owner.getActivity(), owner.exceptionReports);

        owner.handler.post(new ExceptionReportUiUpdater(this, exReportNum));
        // The same user and member condition is rebuilt for the indicator table.
        condition = "uid=" + owner.getCurrentUserId() + " " + "AND" + " " + "personId" + "=" + "'" + (personId == null ? null : personId.replace("'", "''")) + "'";
        List<HealthyDocExceptionIndex> exceptionIndexList = HealthyDocExceptionIndexDao.query(owner.getActivity(), condition, null, false);
        HealthyDocExceptionIndexDao.delete(owner.getActivity(), exceptionIndexList);
        JSONArray indexArray = jsonObject.optJSONArray("exItemList");
        String indexNum = jsonObject.optString("numOfItems");
        List<HealthyDocExceptionIndex> indexList = new ArrayList<HealthyDocExceptionIndex>();
        HealthyDocExceptionIndex exceptionIndex = null;
        if ((jsonObject != null) && (jsonObject.length() > 0))
        {
          // A missing exItemList leaves indexList empty; it is still stored and posted, which
          // hides the indicator section.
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
          owner.exceptionIndexes = indexList;
          HealthyDocExceptionIndexDao.insert(owner.getActivity(), owner.exceptionIndexes);

          // Posted after the report updater on the same handler with no delay, so the report
          // section is redrawn first.
          owner.handler.post(new ExceptionIndexUiUpdater(this, indexNum));
        }
      }
    }
    else if (owner.handleLoginError(body) != true)
    {
      owner.showMessage(owner.getActivity(), JsonUtils.parse(body).optString("msg"), true);
    }
  }
}
