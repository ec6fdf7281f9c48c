/*
 * Fills a doctor list from Doctor objects and forwards row taps to one OnDoctorClickListener. The
 * short constructor passes zero hospital and department ids. It uses the context as the listener
 * only when the context implements the interface; otherwise taps go nowhere. updateData swaps in
 * the caller's list itself rather than a copy, so the rows follow that list. Each inflated row
 * keeps a ViewHolder in its tag, so findViewById runs once per inflated view, not once per bind.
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
import com.jalvirix.entities.Doctor;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a department's doctors: photo, name, grade and counts. A click on a row goes to the
 * OnDoctorClickListener (the context itself when it is one and none is given).
 */
public class DoctorListAdapter extends BaseAdapter {

    public interface OnDoctorClickListener {
        void onDoctorClick(View view, Doctor doctor);
    }

    private final Context context;
    /**
     * Held by reference, not copied, and replaced whole by updateData.
     */
    private List<Doctor> doctors;
    private final OnDoctorClickListener listener;
    int hospitalId;
    long departmentId;

    public DoctorListAdapter(Context context, List<Doctor> doctors) {
        this(context, doctors, 0, 0, context instanceof OnDoctorClickListener ? (OnDoctorClickListener) context : null);
    }

    public DoctorListAdapter(Context context, List<Doctor> doctors, int hospitalId, long departmentId,
                             OnDoctorClickListener listener) {
        this.context = context;
        // Null becomes an empty list, so getCount and getItem need no null check.
        this.doctors = doctors != null ? doctors : new ArrayList<Doctor>();
        this.hospitalId = hospitalId;
        this.departmentId = departmentId;
        this.listener = listener;
    }

    public void updateData(List<Doctor> doctors) {
        this.doctors = doctors != null ? doctors : new ArrayList<Doctor>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return doctors.size();
    }

    @Override
    public Object getItem(int position) {
        return doctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are doctor ids, not positions, so an id read from a click names the doctor
        // itself.
        return doctors.get(position).doctorId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_doctor_row, parent, false);
            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.img_doctor_photo);
            holder.name = (TextView) convertView.findViewById(R.id.tv_doctor_name);
            holder.grade = (TextView) convertView.findViewById(R.id.tv_doctor_grade);
            holder.counts = (TextView) convertView.findViewById(R.id.tv_doctor_counts);
            // Only this branch creates views, so every recycled view reaching the else branch
            // carries the holder stored here.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Doctor doctor = doctors.get(position);
        holder.name.setText(doctor.name);
        holder.grade.setText(doctor.grade);
        holder.counts.setText(context.getString(R.string.a4_doctor_counts, doctor.orderCount,
                doctor.collectionCount, doctor.commentCount));
        ImageLoaderHelper.displayImage(doctor.photo, holder.photo);
        // A new listener is set on each bind because a recycled view may now show another doctor.
        // The final doctor captured here is the one this row shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a tap on the row does nothing.
                if (listener != null) {
                    listener.onDoctorClick(v, doctor);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView grade;
        TextView counts;
    }
}
