/*
 * Lists reports with abnormal items. Each row shows a thumbnail loaded from a URL and a summary
 * formatted from the report's item count and abnormal item count. The adapter keeps the caller's
 * list, and updateData appends into that same list, so the caller's list grows with each page too.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.entities.ExceptionReport;

import java.util.List;

/**
 * Rows of one family member's reports with abnormal items (ExceptionReportActivity): the report's
 * thumbnail and how many of its items are abnormal. updateData appends a further page.
 */
public class ExceptionReportAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Shared with the caller, not copied. A null list shows zero rows.
     */
    private final List<ExceptionReport> reports;

    public ExceptionReportAdapter(Context context, List<ExceptionReport> reports) {
        this.context = context;
        this.reports = reports;
    }

    /** Adds a further page of rows below the ones shown. */
    public void updateData(List<ExceptionReport> more) {
        reports.addAll(more);
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_exception_report_row, parent, false);
        }
        // The summary format takes numOfItems first and numOfExItems second; a report of 12 items
        // with 3 abnormal fills its placeholders with 12 then 3.
        ExceptionReport report = reports.get(position);
        // Called on every bind, so a recycled row is pointed at this report's thumbnail URL
        // instead of the previous one.
        ImageLoaderHelper.displayImage(report.smallImageUrl, (ImageView) convertView.findViewById(R.id.a5_report_thumb));
        ((TextView) convertView.findViewById(R.id.a5_report_summary)).setText(
                context.getString(R.string.a5_report_items, report.numOfItems, report.numOfExItems));
        return convertView;
    }
}
