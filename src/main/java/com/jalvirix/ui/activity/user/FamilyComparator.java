/*
 * Orders FamilyMember objects by descending sortOrder for the Collections.sort call in
 * FetchUnverifiedFamilyCallback.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.entities.FamilyMember;

import java.util.Comparator;

class FamilyComparator implements Comparator {
    final FetchUnverifiedFamilyCallback callback;

    FamilyComparator(FetchUnverifiedFamilyCallback callback) {
        this.callback = callback;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        FamilyMember user0 = (FamilyMember) arg0;
        FamilyMember user1 = (FamilyMember) arg1;
        return compareFamilies(user0, user1);
    }

    /**
     * Returns -1 when a.sortOrder is greater and 1 otherwise. For example, 5 against 3 gives -1,
     * so 5 sorts first, and equal values also give 1 rather than 0.
     */
    public int compareFamilies(FamilyMember a, FamilyMember b) {
        if (a.sortOrder > b.sortOrder) {
            return -1;
        } else {
            return 1;
        }
    }
}
