/*
 * Shows a list of blood types, one name per row, for a screen started for a result. Each bind
 * attaches a BloodTypeClickListener to the row's container carrying that row's name, and a tap
 * hands the name back through the adapter's activity and closes it. Rows reuse their inflated
 * views through a holder kept in the view tag.
 */
package com.jalvirix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.BloodType;

import java.util.List;

public class BloodTypeAdapter extends BaseAdapter {
    protected static final String TAG = "BloodTypeAdapter";
    private static final int NO_VALUE = -1;
    private Context context;
    private List<BloodType> bloodTypes;
    /**
     * Package-visible so BloodTypeClickListener can set the result on this activity and finish it.
     */
    Activity activity;

    public BloodTypeAdapter(Context context, List<BloodType> bloodTypes) {
        this.context = context;
        this.bloodTypes = bloodTypes;
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    public int getCount() {
        return bloodTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BloodTypeViewHolder holder;
        if (convertView == null) {
            holder = new BloodTypeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_user_bloodtype, null);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_childDepartment);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_childDepartment);
            convertView.setTag(holder);
        } else {
            holder = (BloodTypeViewHolder) convertView.getTag();
        }

        final BloodType type = bloodTypes.get(position);
        holder.nameView.setText(type.name);
        final String name = type.name;
        // A new listener on every bind keeps a recycled row reporting the name it now shows.
        holder.container.setOnClickListener(new BloodTypeClickListener(this, name));

        return convertView;
    }

    /**
     * ViewHolder
     */
    final static class BloodTypeViewHolder {
        public TextView nameView;
        public LinearLayout container;
    }
}
