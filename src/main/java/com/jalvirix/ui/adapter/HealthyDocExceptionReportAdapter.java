/*
 * Lists reports with abnormal items for the health document. Each row shows a title and the report
 * date. The title is the hospital and department names joined by one space. The caller's list is
 * used as is, and null gives zero rows.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.HealthyDocExceptionReport;

import java.util.List;

/**
 * The reports with abnormal items in the family tab's health document (FamilyFragment): hospital
 * and department, and the report's date.
 */
public class HealthyDocExceptionReportAdapter extends BaseAdapter {

    private final Context context;
    private final List<HealthyDocExceptionReport> reports;

    public HealthyDocExceptionReportAdapter(Context context, List<HealthyDocExceptionReport> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        return reports == null ? 0 : reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_healthydoc_report_row, parent, false);
        }
        // The title is plain concatenation, so "City Hospital" and "Cardiology" give "City
        // Hospital Cardiology". Rows are bound without a holder, so each bind looks both views up
        // again.
        HealthyDocExceptionReport report = reports.get(position);
        ((TextView) convertView.findViewById(R.id.a5_doc_report_title)).setText(report.hospitalName + " " + report.deptName);
        ((TextView) convertView.findViewById(R.id.a5_doc_report_date)).setText(report.date);
        return convertView;
    }
}
