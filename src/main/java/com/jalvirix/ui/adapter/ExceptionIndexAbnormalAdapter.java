package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.ExceptionIndexAbnormal;

import java.util.List;

/**
 * Rows of the abnormal items of one report (ReportDetailsActivity): item name, result and how it
 * compares with the reference range.
 */
public class ExceptionIndexAbnormalAdapter extends BaseAdapter {

    private final Context context;
    private final List<ExceptionIndexAbnormal> items;

    public ExceptionIndexAbnormalAdapter(Context context, List<ExceptionIndexAbnormal> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_exception_index_row, parent, false);
        }
        ExceptionIndexAbnormal item = items.get(position);
        ((TextView) convertView.findViewById(R.id.a5_index_name)).setText(item.projectName);
        ((TextView) convertView.findViewById(R.id.a5_index_result)).setText(item.checkResult);
        ((TextView) convertView.findViewById(R.id.a5_index_comp)).setText(item.compValue);
        return convertView;
    }
}
