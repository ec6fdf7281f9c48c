package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.ExceptionIndex;

import java.util.List;

/**
 * Rows of one family member's abnormal indicators (ExceptionIndexActivity): item name, result and
 * how it compares with the reference range. updateData appends a further page. The normal and
 * abnormal items of one report (ReportDetailsActivity) are shown the same way.
 */
public class ExceptionIndexAdapter<T extends ExceptionIndex> extends BaseAdapter {

    private final Context context;
    private final List<T> items;

    public ExceptionIndexAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /** Adds a further page of rows below the ones shown. */
    public void updateData(List<T> more) {
        items.addAll(more);
        notifyDataSetChanged();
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
        T item = items.get(position);
        ((TextView) convertView.findViewById(R.id.a5_index_name)).setText(item.projectName);
        ((TextView) convertView.findViewById(R.id.a5_index_result)).setText(item.checkResult);
        ((TextView) convertView.findViewById(R.id.a5_index_comp)).setText(item.compValue);
        return convertView;
    }
}
