/*
 * List adapter for followed doctors that reuses the register row layout. The hospital slot shows
 * the joined doctor name and rank, the doctor slot shows the joined hospital and department, the
 * time slot is cleared and the status reads "followed". Pages added through updateData go into the
 * stored list, so the caller's list grows along with it.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.MyAttentionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The doctors the user follows: name and rank, hospital and department. It shows the list it was
 * built on.
 */
public class AttentionAdapter extends BaseAdapter {

    private final Context context;
    private final List<MyAttentionEntity> entities;

    public AttentionAdapter(Context context, List<MyAttentionEntity> entities) {
        this.context = context;
        // A null list becomes a new empty one, so getCount returns 0 and updateData can still add
        // rows.
        this.entities = entities != null ? entities : new ArrayList<MyAttentionEntity>();
    }

    /** Adds the rows (a further page) to the list the adapter was built on, so the caller's list follows. */
    public void updateData(List<MyAttentionEntity> list) {
        // Passing the adapter's own list skips addAll, which would otherwise double every row; a
        // null list only triggers a refresh.
        if (list != null && list != entities) {
            entities.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a row's place in the list, not a particular
        // doctor.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is given. Every text view is set below,
            // so a recycled row keeps no text from an earlier doctor.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_register_row, parent, false);
        }
        MyAttentionEntity e = entities.get(position);
        ((TextView) convertView.findViewById(R.id.tv_register_hospital)).setText(
                RegisterHospitalAdapter.join(e.doctorname, e.doctorrank));
        ((TextView) convertView.findViewById(R.id.tv_register_doctor)).setText(
                RegisterHospitalAdapter.join(e.hospitalname, e.departmentname));
        ((TextView) convertView.findViewById(R.id.tv_register_time)).setText("");
        ((TextView) convertView.findViewById(R.id.tv_register_status)).setText(R.string.a4_attention_followed);
        return convertView;
    }
}
