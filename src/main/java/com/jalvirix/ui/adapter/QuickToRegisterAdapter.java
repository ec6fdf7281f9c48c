/*
 * Lists earlier bookings, each row showing hospital, name, a date and time text, and a fixed
 * book-again label. The constructor keeps the caller's list, while setEntities takes a copy.
 * addEntities appends to whichever list is current: before the first setEntities it writes into
 * the caller's list, and after it only into the adapter's copy.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.QuickToRegisterEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Earlier bookings offered for booking again: hospital, patient, date and time.
 */
public class QuickToRegisterAdapter extends BaseAdapter {

    private final Context context;
    private List<QuickToRegisterEntity> entities;

    public QuickToRegisterAdapter(Context context, List<QuickToRegisterEntity> entities) {
        this.context = context;
        this.entities = entities != null ? entities : new ArrayList<QuickToRegisterEntity>();
    }

    /** Replaces the rows (page 1 or a reload) with a copy of the list, which callers refill later. */
    public void setEntities(List<QuickToRegisterEntity> list) {
        // Working on a copy lets the caller clear and refill its list for the next request without
        // changing the rows shown until it passes the list again.
        entities = list != null ? new ArrayList<QuickToRegisterEntity>(list) : new ArrayList<QuickToRegisterEntity>();
        notifyDataSetChanged();
    }

    /** Appends a further page. */
    public void addEntities(List<QuickToRegisterEntity> list) {
        if (list != null) {
            entities.addAll(list);
        }
        // Notifies even for a null list, so the view still redraws.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_register_row, parent, false);
        }
        // The time text comes from RegisterHospitalAdapter.join given regdate then regtime. The
        // status field gets the same book-again label for every entry.
        QuickToRegisterEntity e = entities.get(position);
        ((TextView) convertView.findViewById(R.id.tv_register_hospital)).setText(e.hospitalname);
        ((TextView) convertView.findViewById(R.id.tv_register_doctor)).setText(e.realname);
        ((TextView) convertView.findViewById(R.id.tv_register_time)).setText(
                RegisterHospitalAdapter.join(e.regdate, e.regtime));
        ((TextView) convertView.findViewById(R.id.tv_register_status)).setText(R.string.a4_register_again);
        return convertView;
    }
}
