/*
 * Shows family members for choosing a patient. Each row shows name and relation, plus a check mark
 * visible only at the position given to the constructor. Nothing changes the selected position
 * after construction, so marking another member means building a new adapter. release nulls the
 * list and context for when the screen ends, after which getCount returns 0.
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
import com.jalvirix.entities.FamilyMember;

import java.util.List;

/**
 * Family members to pick a patient from; the row at the preselected position shows a check mark.
 */
public class FamilyAdapter extends BaseAdapter {
    private Context context;
    private List<FamilyMember> members;
    /**
     * A row position, not a member id. A value outside 0 to size minus 1, such as -1, leaves every
     * check hidden.
     */
    private int selected;

    public FamilyAdapter(Context context, List<FamilyMember> members, int selected) {
        this.context = context;
        this.members = members;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder made here is stored in the view's tag and read back when the list recycles
        // the view, so the three lookups run once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_family_patient, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_family_name);
            holder.relationView = (TextView) convertView.findViewById(R.id.tv_family_relation);
            holder.checkView = (ImageView) convertView.findViewById(R.id.iv_family_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FamilyMember member = members.get(position);
        holder.nameView.setText(member.name);
        holder.relationView.setText(member.relation);
        // Set on every bind because a recycled view may carry the check from another row.
        // INVISIBLE keeps the check's space, so checked and unchecked rows keep the same layout.
        holder.checkView.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    /** Drops the list and context once the screen is gone. */
    public void release() {
        members = null;
        context = null;
    }

    static final class ViewHolder {
        TextView nameView;
        TextView relationView;
        ImageView checkView;
    }
}
