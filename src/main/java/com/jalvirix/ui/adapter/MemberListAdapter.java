/*
 * Shows members still awaiting verification, one row per member with name and relation. The
 * caller's list is held as given, and null gives zero rows. Each inflated row caches its two text
 * views in a ViewHolder kept in its tag.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.FamilyMember;

import java.util.List;

/**
 * Members still waiting for real-name verification: name and relation per row.
 */
public class MemberListAdapter extends BaseAdapter {
    private Context context;
    private List<FamilyMember> members;

    public MemberListAdapter(Context context, List<FamilyMember> members) {
        this.context = context;
        this.members = members;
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
        // Ids are positions, so a caller maps a chosen row back to its member through getItem on
        // this same list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder made here is the one read back from the tag when the list recycles this
            // view.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_realname_member, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_realname_member);
            holder.relationView = (TextView) convertView.findViewById(R.id.tv_realname_relation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FamilyMember member = members.get(position);
        holder.nameView.setText(member.name);
        holder.relationView.setText(member.relation);
        return convertView;
    }

    static final class ViewHolder {
        TextView nameView;
        TextView relationView;
    }
}
