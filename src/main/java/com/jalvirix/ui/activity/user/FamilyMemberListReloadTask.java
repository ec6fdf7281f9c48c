/*
 * Clears the activity's members and refills them from loadMembers(). It gives the same list to the
 * adapter and shows the empty state when the result has no members.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.entities.FamilyMember;

import java.util.List;

class FamilyMemberListReloadTask implements Runnable {

    final FamilyMemberActivity activity;

    FamilyMemberListReloadTask(FamilyMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.members.clear();

        List<FamilyMember> list = activity.loadMembers();

        activity.members.addAll(list);
        activity.adapter.updateData(list);

        if (activity.members.size() == 0) {
            activity.showEmptyState();
        }
    }
}
