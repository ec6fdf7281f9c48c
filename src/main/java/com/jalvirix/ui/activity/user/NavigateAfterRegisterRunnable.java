/*
 * Ends registration by launching MainActivity with AddPersonActivity on top of it, marking the
 * latter with from=RegisterActivity, and finishing RegisterActivity with RESULT_OK.
 */
package com.jalvirix.ui.activity.user;

import android.app.Activity;
import android.content.Intent;

import com.jalvirix.MainActivity;

class NavigateAfterRegisterRunnable implements Runnable {
    final LoginResponseCallback callback;

    NavigateAfterRegisterRunnable(LoginResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        final Intent intent = new Intent(callback.activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        final Intent personIntent = new Intent(callback.activity, AddPersonActivity.class);
        personIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        personIntent.putExtra("from", "RegisterActivity");
        // startActivities builds a back stack from the array, so AddPersonActivity shows first and
        // Back leads to MainActivity.
        callback.activity.startActivities(new Intent[]{intent, personIntent});

        callback.activity.setResult(Activity.RESULT_OK);
        callback.activity.finish();
    }
}
