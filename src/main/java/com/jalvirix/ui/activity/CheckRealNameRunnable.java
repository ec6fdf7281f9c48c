/*
 * Looks up the current user (the row with state 0), then that user's self-registered family
 * member, and sets the fragment's real-name icon and label from the member's isRealName flag.
 * PersonCentreFragment.checkRealName posts it.
 */
package com.jalvirix.ui.activity;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.UserInfo;

class CheckRealNameRunnable implements Runnable {
    final PersonCentreFragment fragment;

    CheckRealNameRunnable(PersonCentreFragment personcentrefragment) {
        fragment = personcentrefragment;
    }

    public void run() {
        UserInfo user=UserDao.findOne(fragment.getActivity(),"state="+0,null,false);
        if(user!=null) {
            FamilyMember familyMember = FamilyDao.query(fragment.getActivity(), "userID='" + user.getUserId() + "' AND isregbyself='1'", null, false);
            Logger.log("PersonCentreFragment", "-------isrealname()：--2---" + familyMember);
            // With no matching user or member, the icon and text keep whatever they showed before.
            if (familyMember != null) {
                Logger.log("PersonCentreFragment", "-------isrealname()：--3---");
                // Only 1 (verified) and 0 (not verified) change the views; any other value leaves
                // them as they are.
                if (familyMember.isRealName == 1) {
                    fragment.authIcon.setImageResource(R.drawable.ic_prove_sel);
                    fragment.authText.setText("已实名认证");
                } else if (familyMember.isRealName == 0) {
                    fragment.authIcon.setImageResource(R.drawable.ic_prove_nor);
                    fragment.authText.setText("未实名认证");
                }
            }
        }
    }
}
