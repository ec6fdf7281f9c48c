/*
 * Reacts to AddFamilyView adding a member: on success it refreshes the records fragment's views
 * and then appends the new member to its families list; on failure nothing happens.
 */
package com.jalvirix.ui.activity;

import com.jalvirix.entities.FamilyMember;
import com.jalvirix.ui.view.AddFamilyView;

class ItemAddListener implements AddFamilyView.OnItemAddedListener {
    final ObtainRecordsFragment fragment;

    ItemAddListener(ObtainRecordsFragment obtainrecordsfragment) {
        fragment = obtainrecordsfragment;
    }
    public void onItemAdded(boolean flag, FamilyMember familymember) {
        if (flag) {
            fragment.refreshViews();
            fragment.families.add(familymember);
        }
    }
}
