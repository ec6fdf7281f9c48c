package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.Department;

import java.util.List;
import java.util.Map;

/**
 * Departments by name. Built on Department rows (the first-level list of the department chooser:
 * the row id is the department's did and the selected one is highlighted), or on maps shown
 * through a given layout and text view (the hospital's department tags, text under "bsDepartName").
 */
public class DepartmentAdapter extends BaseAdapter {

    private final Context context;
    private final List<?> items;
    private final int layoutId;
    private final int textViewId;
    private int selectedId = -1;

    public DepartmentAdapter(Context context, List<Department> departments, int level) {
        this(context, departments, R.layout.adapter_department_row, R.id.tv_department_name, true);
    }

    public DepartmentAdapter(Context context, List<Map<String, String>> tags, int layoutId, int textViewId) {
        this(context, tags, layoutId, textViewId, true);
    }

    private DepartmentAdapter(Context context, List<?> items, int layoutId, int textViewId, boolean any) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.textViewId = textViewId;
    }

    /** The did of the department shown as selected; -1 for none. */
    public void setSelectedId(int id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        Object item = items.get(position);
        return item instanceof Department ? ((Department) item).did : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(textViewId);
        Object item = items.get(position);
        if (item instanceof Department) {
            Department department = (Department) item;
            text.setText(department.name != null ? department.name : department.departmentName);
            convertView.setSelected(department.did == selectedId);
        } else {
            text.setText(((Map<?, ?>) item).get("bsDepartName") == null ? ""
                    : String.valueOf(((Map<?, ?>) item).get("bsDepartName")));
        }
        return convertView;
    }
}
