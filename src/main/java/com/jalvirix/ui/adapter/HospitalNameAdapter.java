/*
 * Shows each Hospital's name as one text row, using the layout resource passed to the constructor.
 * That layout must contain a TextView with id item_tv. getView looks it up once per new row and
 * keeps it in a NameViewHolder tag so recycled rows skip the lookup.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.Hospital;

import java.util.List;

public class HospitalNameAdapter extends BaseAdapter {
    private Context context;
    private List<Hospital> items;
    /**
     * Layout resource inflated for each new row.
     */
    int layoutId;

    public HospitalNameAdapter(Context context, int layoutId, List<Hospital> items) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.size();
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
        NameViewHolder holder = null;
        if (convertView == null){
            holder = new NameViewHolder();
            // Inflated without a parent, so the row root gets default layout params from the list
            // rather than those declared in the layout.
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            holder.label = (TextView) convertView.findViewById(R.id.item_tv);
            convertView.setTag(holder);
        } else {
            holder = (NameViewHolder) convertView.getTag();
        }

        Hospital item = items.get(position);
        // Text is reset on every bind, so a recycled row never keeps the previous hospital's name.
        holder.label.setText(item.name);

        return convertView;
    }

    static class NameViewHolder {
        public TextView label;
    }
}
