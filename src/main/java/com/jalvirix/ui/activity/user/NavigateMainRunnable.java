/*
 * Hides RegisterActivity's loading dialog, opens MainActivity as single-top, sets RESULT_OK and
 * finishes RegisterActivity.
 */
package com.jalvirix.ui.activity.user;

import android.app.Activity;
import android.content.Intent;

import com.jalvirix.MainActivity;

class NavigateMainRunnable implements Runnable {
    final RegisterActivity activity;

    NavigateMainRunnable(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideLoadingDialog();
        final Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.setResult(Activity.RESULT_OK);
        // setResult comes before finish so the result reaches the caller.
        activity.finish();
    }
}
