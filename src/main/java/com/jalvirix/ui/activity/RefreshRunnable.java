/*
 * Rebuilds the records pager around one member. It clears pages and adapter fragments, reloads
 * families from the database and recreates the adapter. Only then does it show the given member,
 * which needs the new adapter in place.
 */
package com.jalvirix.ui.activity;

import com.jalvirix.entities.FamilyMember;

class RefreshRunnable implements Runnable {
    final ObtainRecordsFragment fragment;

    final FamilyMember info;

    RefreshRunnable(ObtainRecordsFragment obtainrecordsfragment, FamilyMember familymember) {
        fragment = obtainrecordsfragment;
        info = familymember;
    }
    public void run() {
        fragment.viewPager.removeAllViewsInLayout();
        fragment.pagerAdapter.clearFragments();
        fragment.loadFamiliesFromDb();
        fragment.initPagerAdapter();
        fragment.showFamily(info);
    }
}
