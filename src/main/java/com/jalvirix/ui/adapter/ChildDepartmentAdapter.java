/*
 * Lists departments by name, one row each, reusing inflated rows through a holder stored in the
 * view tag. Each bind attaches a ChildDepartmentClickListener to the row container, and that
 * listener takes no action on a tap.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.Department;

import java.util.List;

public class ChildDepartmentAdapter extends BaseAdapter {
    protected static final String TAG = "ChildDepartmentAdapter";
    /**
     * A field rather than a local: getView resets and reassigns it on every call, so it only
     * refers to the row being bound.
     */
    ChildDepartmentViewHolder holder;
    private Context context;
    private List<Department> departments;

    public ChildDepartmentAdapter(Context context, List<Department> departments) {
        this.context = context;
        this.departments = departments;
    }

    @Override
    public int getCount() {
        return departments.size();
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
        holder = null;
        if (convertView == null) {
            holder = new ChildDepartmentViewHolder();
            // Inflating with a null parent means the row's root layout parameters are not taken
            // from the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_user_childdepartment, null);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_childDepartment);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_childDepartment);
            convertView.setTag(holder);
        } else {
            holder = (ChildDepartmentViewHolder) convertView.getTag();
        }

        Department department = departments.get(position);
        holder.nameView.setText(department.name);

        // A listener is attached on each bind, so recycled rows always carry one.
        holder.container.setOnClickListener(new ChildDepartmentClickListener(this));

        return convertView;
    }

    /**
     * ViewHolder
     */
    final static class ChildDepartmentViewHolder {
        public TextView nameView;
        public LinearLayout container;
    }
}
