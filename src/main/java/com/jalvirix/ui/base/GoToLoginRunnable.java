/*
 * Sends the user to LoginActivity and closes the open screens. The login screen starts first; then
 * ActivityManager2.finishAll receives this screen, and the screen finishes itself.
 */
package com.jalvirix.ui.base;

import android.content.Context;
import android.content.Intent;

import com.jalvirix.common.helper.ActivityManager2;
import com.jalvirix.ui.activity.user.LoginActivity;

class GoToLoginRunnable implements Runnable {
    final BaseActivity activity;
    final Context context;

    GoToLoginRunnable(BaseActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.context, LoginActivity.class);
        // 67108864 is FLAG_ACTIVITY_CLEAR_TOP: a LoginActivity already in the task comes forward
        // and the screens above it close.
        intent.setFlags(67108864);
        this.activity.startActivity(intent);
        ActivityManager2.finishAll(this.activity);
        this.activity.finish();
    }
}
