/*
 * Lists departments by name, one row each; a tap on a row's container opens
 * ChildDepartmentActivity for that department through ChooseDepartmentClickListener. Rows reuse
 * inflated views through a holder kept in the view tag.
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

public class ChooseDepartmentAdapter extends BaseAdapter {
    protected static final String TAG = "ChooseDepartmentAdapter";
    private List<Department> departments;
    ChooseDepartmentViewHolder holder;
    /**
     * Package-visible so the click listener can start the next activity from this context.
     */
    Context context;

    public ChooseDepartmentAdapter(Context context, List<Department> departments) {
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
        // Reset on every call, then set from either a new holder or the recycled view's tag.
        holder = null;
        if (convertView == null) {
            holder = new ChooseDepartmentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_user_choosedepartment, null);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_parentDepartment);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_parentDepartment);
            convertView.setTag(holder);
        } else {
            holder = (ChooseDepartmentViewHolder) convertView.getTag();
        }

        final Department department = departments.get(position);
        holder.nameView.setText(department.name);

        // Each bind creates a listener bound to this row's Department, so a recycled row opens the
        // department it now shows.
        holder.container.setOnClickListener(new ChooseDepartmentClickListener(this, department));

        return convertView;
    }

    /**
     * ViewHolder
     */
    final static class ChooseDepartmentViewHolder {
        public TextView nameView;
        public LinearLayout container;
    }
}
