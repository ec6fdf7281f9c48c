/*
 * Shows a day's time slots in a list, one row per TimeSlot, with a half-day label before the time
 * and a remaining-places text. The list is kept as given, and a null list gives zero rows.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.TimeSlot;

import java.util.List;

/**
 * The time slots of one schedule day in the booking drawer: half day, time and places left.
 */
public class DrawerItemAdapter extends BaseAdapter {

    private final Context context;
    private final List<TimeSlot> slots;

    public DrawerItemAdapter(Context context, List<TimeSlot> slots) {
        this.context = context;
        this.slots = slots;
    }

    @Override
    public int getCount() {
        return slots == null ? 0 : slots.size();
    }

    @Override
    public Object getItem(int position) {
        return slots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_drawer_slot, parent, false);
        }
        // A null period, or one starting with any character but "1", gets the afternoon label. The
        // label, a space and slot.time form one text. A remaining count of exactly 0 shows the
        // full text; any other count, negative included, fills the remaining-places format.
        TimeSlot slot = slots.get(position);
        // period is the half-day flag the booking takes as its first character: "1" morning, else afternoon.
        ((TextView) convertView.findViewById(R.id.tv_slot_time)).setText(
                context.getString(slot.period != null && slot.period.startsWith("1") ? R.string.a4_am : R.string.a4_pm) + " " + slot.time);
        ((TextView) convertView.findViewById(R.id.tv_slot_remaining)).setText(slot.remaining == 0
                ? context.getString(R.string.a4_schedule_full)
                : context.getString(R.string.a4_schedule_remaining, slot.remaining));
        return convertView;
    }
}
