/*
 * Redraws the abnormal report section on the fragment's handler after ExceptionReportCallback
 * stores new reports. It sets the count label; switches tap handling, the "more" view and
 * unsupportView according to the list size; then binds a new adapter over owner.exceptionReports
 * and resizes the list to its rows.
 */
package com.jalvirix.ui.activity;

import android.view.View;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.ui.adapter.HealthyDocExceptionReportAdapter;

class ExceptionReportUiUpdater implements Runnable
{
  final ExceptionReportCallback parent;
  final String reportCount;

  ExceptionReportUiUpdater(ExceptionReportCallback callback, String reportCount)
  {
    parent = callback;
    this.reportCount = reportCount;
  }

  @Override
  public void run()
  {
    // reportCount is the server's numOfExReports text. It can be "", and it is not the list size.
    parent.owner.numOfExReports.setText("异常报告" + "(" + reportCount + ")");

    Logger.debug("FamilyFragment", "第2个exceptionReportList.size()=" + parent.owner.exceptionReports.size());

    // With no reports, the label loses its count, the layout stops taking taps, and unsupportView
    // replaces the "more" view.
    if ( parent.owner.exceptionReports.size() == 0)
    {
      parent.owner.numOfExReports.setText("异常报告");
      parent.owner.exceptionReportLayout.setClickable(false);
      parent.owner.exceptionReportMore.setVisibility(View.GONE);
      parent.owner.unsupportView.setVisibility(View.VISIBLE);
    }
    else
    {
      parent.owner.exceptionReportLayout.setClickable(true);
      parent.owner.exceptionReportMore.setVisibility(View.VISIBLE);
      parent.owner.unsupportView.setVisibility(View.GONE);
    }


    parent.owner.exceptionReportAdapter = new HealthyDocExceptionReportAdapter(parent.owner.getActivity(), parent.owner.exceptionReports);
    parent.owner.exceptionReportList.setAdapter(parent.owner.exceptionReportAdapter);

    parent.owner.exceptionReportAdapter.notifyDataSetChanged();
    parent.owner.setExceptionReportListHeight(parent.owner.exceptionReportList, parent.owner.exceptionReportAdapter, parent.owner.exceptionReports.size());
  }
}
