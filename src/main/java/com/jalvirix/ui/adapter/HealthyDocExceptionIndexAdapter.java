/*
 * Lists the abnormal indicators of the health document. It uses the same row layout as
 * ExceptionIndexAdapter but shows only item name and result. The list is kept as given, and null
 * gives zero rows.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.HealthyDocExceptionIndex;

import java.util.List;

/**
 * The abnormal indicators in the family tab's health document (FamilyFragment): item name and
 * result.
 */
public class HealthyDocExceptionIndexAdapter extends BaseAdapter {

    private final Context context;
    private final List<HealthyDocExceptionIndex> items;

    public HealthyDocExceptionIndexAdapter(Context context, List<HealthyDocExceptionIndex> items) {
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
        HealthyDocExceptionIndex item = items.get(position);
        ((TextView) convertView.findViewById(R.id.a5_index_name)).setText(item.projectName);
        ((TextView) convertView.findViewById(R.id.a5_index_result)).setText(item.checkResult);
        // The shared layout also holds a comparison view that this adapter never fills. It is
        // hidden on every bind, so each row, new or recycled, shows only name and result.
        convertView.findViewById(R.id.a5_index_comp).setVisibility(View.GONE);
        return convertView;
    }
}
