/*
 * Reloads family members through loadMembers() and replaces both the activity's members list and
 * the adapter's data with them. When no members come back, it shows the empty state.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.entities.FamilyMember;

import java.util.List;

class FamilyMemberListRefreshTask implements Runnable {

    final FamilyMemberActivity activity;

    FamilyMemberListRefreshTask(FamilyMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.members.clear();

        final List<FamilyMember> list = activity.loadMembers();

        activity.members.addAll(list);
        activity.adapter.updateData(list);

        if (activity.members.size() == 0) {
            activity.showEmptyState();
        }
    }
}
