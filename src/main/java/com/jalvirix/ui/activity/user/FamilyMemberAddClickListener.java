/*
 * Opens AddPersonActivity on click. FLAG_ACTIVITY_SINGLE_TOP reuses an AddPersonActivity already
 * at the top of the stack instead of starting a second one.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.view.View;

class FamilyMemberAddClickListener implements View.OnClickListener {

    final FamilyMemberActivity activity;

    FamilyMemberAddClickListener(FamilyMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AddPersonActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
