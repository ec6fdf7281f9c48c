/*
 * Shows the user's family members with portrait, name, relation and a verified or not-verified
 * label. updateData replaces the shown list with the caller's own list, not a copy. Row ids are
 * member ids. Each inflated row caches its four child views in a ViewHolder kept in its tag.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.entities.FamilyMember;

import java.util.List;

/**
 * The user's family members: portrait, name, relation and whether the member is verified.
 */
public class FamilyMemberAdapter extends BaseAdapter {
    private Context context;
    private List<FamilyMember> members;

    public FamilyMemberAdapter(Context context, List<FamilyMember> members, Handler handler) {
        this.context = context;
        this.members = members;
    }

    /** Shows the given list from now on. */
    public void updateData(List<FamilyMember> list) {
        // A null list is allowed; getCount then gives zero rows.
        members = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    /** The member's id: FamilyMemberActivity opens and deletes the member by it. */
    @Override
    public long getItemId(int position) {
        return members.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only newly inflated views get a holder, so every recycled view that reaches the else
        // branch already has one.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_family_member, parent, false);
            holder = new ViewHolder();
            holder.headView = (ImageView) convertView.findViewById(R.id.iv_member_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_member_name);
            holder.relationView = (TextView) convertView.findViewById(R.id.tv_member_relation);
            holder.realNameView = (TextView) convertView.findViewById(R.id.tv_member_realname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FamilyMember member = members.get(position);
        holder.nameView.setText(member.name);
        holder.relationView.setText(member.relation);
        // Only isRealName equal to 1 counts as verified; 0 or any other value shows the
        // not-verified text. setText with a resource id loads that string.
        holder.realNameView.setText(member.isRealName == 1 ? R.string.family_realname_done : R.string.family_realname_not);
        // Called on every bind, so a recycled row is pointed at this member's portrait URL and not
        // the last one shown.
        ImageLoaderHelper.displayImage(member.headshotUrl, holder.headView);
        return convertView;
    }

    static final class ViewHolder {
        ImageView headView;
        TextView nameView;
        TextView relationView;
        TextView realNameView;
    }
}
