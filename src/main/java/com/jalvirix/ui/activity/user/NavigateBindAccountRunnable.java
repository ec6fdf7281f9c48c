/*
 * Hides RegisterActivity's loading dialog, opens BindingAccountActivity and sets RESULT_OK,
 * without calling finish on RegisterActivity.
 */
package com.jalvirix.ui.activity.user;

import android.app.Activity;
import android.content.Intent;

class NavigateBindAccountRunnable implements Runnable {
    final RegisterActivity activity;

    NavigateBindAccountRunnable(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideLoadingDialog();
        final Intent intent = new Intent(activity, BindingAccountActivity.class);
        // setFlags replaces any existing flags with FLAG_ACTIVITY_SINGLE_TOP alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.setResult(Activity.RESULT_OK);

    }
}
