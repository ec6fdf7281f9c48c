/*
 * Opens AddPersonActivity from the patient selection screen when the add-person button is clicked;
 * no extras are passed, so the add screen takes its non-registration path.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.view.View;

class AddPersonClickListener implements View.OnClickListener {

  final SelectiPatientToRealName2Activity selectActivity;

  AddPersonClickListener(SelectiPatientToRealName2Activity selectActivity) {
    this.selectActivity = selectActivity;
  }

  @Override public void onClick(View v) { // 添加就诊人
    Intent intent = new Intent(selectActivity, AddPersonActivity.class);
    selectActivity.startActivity(intent);
  }
}
