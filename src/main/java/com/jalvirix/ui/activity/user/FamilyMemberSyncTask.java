/*
 * Tells the app-wide EventBus that a family member changed, passing false and the given member. It
 * touches no state of the activity.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.core.EventBus;
import com.jalvirix.entities.FamilyMember;

class FamilyMemberSyncTask implements Runnable {

    final FamilyMemberActivity activity;

    final FamilyMember person;

    FamilyMemberSyncTask(FamilyMemberActivity activity, FamilyMember person) {
        this.activity = activity;
        this.person = person;
    }

    @Override
    public void run() {
        EventBus.getInstance().notifyFamilyChanged(false, person);
    }
}
