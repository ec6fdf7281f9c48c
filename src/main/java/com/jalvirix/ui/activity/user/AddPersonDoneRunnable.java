/*
 * Runs on handler2 after a family member has been saved. It announces the member through EventBus
 * and then chooses the next screen. When AddPersonActivity was opened from RegisterActivity, the
 * flow continues to ChooseHospitalActivity. From anywhere else, the add screen simply closes.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.core.EventBus;
import com.jalvirix.entities.FamilyMember;

class AddPersonDoneRunnable implements Runnable {

  final AddPersonCallback callback;

  final FamilyMember person;

  AddPersonDoneRunnable(AddPersonCallback callback, FamilyMember person) {
    this.callback = callback;
    this.person = person;
  }

  @Override public void run() {
    // 新增一个亲友：当从注册界面进入本界面，直接进入选择医院界面；否则退出本界面
    EventBus.getInstance().notifyFamilyChanged(true, person);

    // getFrom is checked for null first, so an activity started without that value falls through
    // to finish.
    if (callback.addPersonActivity.getFrom() != null
        && callback.addPersonActivity.getFrom().equals("RegisterActivity")) {
      // Request code 4 and the tag "AddPersonActivity" are handed on so the hospital screen knows
      // where it was started from.
      callback.addPersonActivity.launchForResult(ChooseHospitalActivity.class, 4, "AddPersonActivity");
    } else {
      callback.addPersonActivity.finish();
    }
  }
}
