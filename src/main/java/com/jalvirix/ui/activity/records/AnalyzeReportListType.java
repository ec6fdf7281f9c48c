/*
 * Subclassing TypeToken records ArrayList<AnalyzeReportActivity.ReportItem> as a runtime Type, so
 * Gson can read a JSON array into report items.
 */
package com.jalvirix.ui.activity.records;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class AnalyzeReportListType extends TypeToken<ArrayList<AnalyzeReportActivity.ReportItem>> {

    final AnalyzeReportActivity activity;

    AnalyzeReportListType(AnalyzeReportActivity activity) {
        this.activity = activity;
    }
}
