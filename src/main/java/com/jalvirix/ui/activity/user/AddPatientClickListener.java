/*
 * Click handler that opens AddPersonActivity from the held ChoosePatientActivity, using a plain
 * intent with no extras and that activity as both context and launcher.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;

/**
 * Opens AddPersonActivity to add a new family member.
 */
class AddPatientClickListener implements android.view.View.OnClickListener {
    final ChoosePatientActivity activity;

    AddPatientClickListener(ChoosePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        Intent intent = new Intent(activity, AddPersonActivity.class);
        activity.startActivity(intent);
    }
}
