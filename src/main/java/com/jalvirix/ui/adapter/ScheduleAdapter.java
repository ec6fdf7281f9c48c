/*
 * Lists a doctor's schedule days and lets the user pick only days that still have places. Each
 * bind sets the date text and a label that reads remaining or full, with the label enabled to
 * match. It also installs a click listener only on open days, which forwards to the listener given
 * at construction.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.Schedule;

import java.util.List;

/**
 * A doctor's schedule days: date, weekday and the places left. A click on a day with places
 * goes to the OnScheduleSelectedListener with its position and date.
 */
public class ScheduleAdapter extends BaseAdapter {

    public interface OnScheduleSelectedListener {
        void onScheduleSelected(View v, long pos, String date);
    }

    private final Context context;
    private final List<Schedule> schedules;
    private final OnScheduleSelectedListener listener;

    public ScheduleAdapter(Context context, List<Schedule> schedules, OnScheduleSelectedListener listener) {
        this.context = context;
        this.schedules = schedules;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return schedules == null ? 0 : schedules.size();
    }

    @Override
    public Object getItem(int position) {
        return schedules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_schedule_row, parent, false);
        }
        final Schedule schedule = schedules.get(position);
        ((TextView) convertView.findViewById(R.id.tv_schedule_date)).setText(schedule.date + " " + schedule.week);
        TextView state = (TextView) convertView.findViewById(R.id.tv_schedule_state);
        // A day is open only with a positive remaining count; zero or a negative count both show
        // the full label.
        boolean open = schedule.remaining > 0;
        // The remaining string resource takes the count as its format argument, so remaining 3
        // puts 3 into the text.
        state.setText(open ? context.getString(R.string.a4_schedule_remaining, schedule.remaining)
                : context.getString(R.string.a4_schedule_full));
        // The enabled state lets state-dependent styling of the label set full days apart from
        // open ones.
        state.setEnabled(open);
        // Full days get an explicit null listener because a recycled row may still carry the
        // listener of an open day from another position.
        convertView.setOnClickListener(open ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position goes out as the long pos argument, and the date is the
                    // schedule's date string without the weekday.
                    listener.onScheduleSelected(v, position, schedule.date);
                }
            }
        } : null);
        return convertView;
    }
}
