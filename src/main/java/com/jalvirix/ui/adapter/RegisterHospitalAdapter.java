/*
 * Binds a list of booking entities to list rows, each showing the hospital, the department and
 * doctor with the patient name, the date and time, and a booked or cancelled label. The rows come
 * from one list field: setEntities swaps in a fresh copy, addEntities appends to whatever list is
 * current, and both ask the widget to redraw. A null list given to the constructor or a setter
 * becomes an empty list, so getCount never sees null.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.MyRegisterHospitalEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's bookings: hospital, department and doctor, patient, date and time, and whether the
 * booking was cancelled (status 6).
 */
public class RegisterHospitalAdapter extends BaseAdapter {

    static final int STATUS_CANCELLED = 6;

    private final Context context;
    private List<MyRegisterHospitalEntity> entities;

    public RegisterHospitalAdapter(Context context, List<MyRegisterHospitalEntity> entities) {
        this.context = context;
        // Keeps the caller's list object itself, not a copy, so later addEntities calls append
        // into that same list.
        this.entities = entities != null ? entities : new ArrayList<MyRegisterHospitalEntity>();
    }

    public List<MyRegisterHospitalEntity> getEntities() {
        return entities;
    }

    /** Replaces the rows (page 1 or a reload) with a copy of the list, which callers refill later. */
    public void setEntities(List<MyRegisterHospitalEntity> list) {
        entities = list != null ? new ArrayList<MyRegisterHospitalEntity>(list) : new ArrayList<MyRegisterHospitalEntity>();
        notifyDataSetChanged();
    }

    /** Appends a further page. */
    public void addEntities(List<MyRegisterHospitalEntity> list) {
        if (list != null) {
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
        // Item ids are row positions, so an id does not stay with its booking across setEntities
        // or addEntities.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when there is no recycled row to reuse; every text view is set below, so a
        // reused row shows no stale booking.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_register_row, parent, false);
        }
        // Example: department "Cardiology", doctor null and realname null give "Cardiology · ",
        // and regdate null with a time of "09:00" gives "09:00".
        MyRegisterHospitalEntity e = entities.get(position);
        ((TextView) convertView.findViewById(R.id.tv_register_hospital)).setText(e.hospitalname);
        ((TextView) convertView.findViewById(R.id.tv_register_doctor)).setText(
                join(e.departmentname, e.doctorname) + " · " + nonNull(e.realname));
        ((TextView) convertView.findViewById(R.id.tv_register_time)).setText(join(e.regdate, e.regtime));
        ((TextView) convertView.findViewById(R.id.tv_register_status)).setText(
                e.status == STATUS_CANCELLED ? R.string.a4_register_cancelled : R.string.a4_register_booked);
        return convertView;
    }

    static String nonNull(String s) {
        return s == null ? "" : s;
    }

    static String join(String a, String b) {
        // Trimming drops the joining space when one side is missing or null, and two nulls give
        // "".
        return (nonNull(a) + " " + nonNull(b)).trim();
    }
}
