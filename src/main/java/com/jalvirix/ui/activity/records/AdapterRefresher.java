/*
 * Runnable that builds a ReportAdapter over one of two lists, stores it in the activity's adapter
 * field and attaches it to the activity's list view.
 */
package com.jalvirix.ui.activity.records;

import java.util.List;

class AdapterRefresher implements Runnable {
    final AnalyzeReportActivity activity;
    final List primaryList;
    final List fallbackList;

    AdapterRefresher(AnalyzeReportActivity activity, List datas, List datas2) {
        this.activity = activity;
        this.primaryList = datas;
        this.fallbackList = datas2;
    }

    @Override
    public void run() {
        // A null primary list always falls back to the second list, even when that one is null
        // too.
        if (primaryList != null) {
            activity.adapter = new AnalyzeReportActivity.ReportAdapter(activity, primaryList);
        } else {
            activity.adapter = new AnalyzeReportActivity.ReportAdapter(activity, fallbackList);
        }
        activity.listView.setAdapter(activity.adapter);
    }
}
