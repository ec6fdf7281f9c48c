/*
 * Sends the user to LoginActivity in a fresh task, then removes the given context from
 * ActivityManager2 and finishes it; the context is cast, so it must be an Activity.
 */
package com.jalvirix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalvirix.common.helper.ActivityManager2;
import com.jalvirix.ui.activity.user.LoginActivity;

class LoginRedirectRunnable implements Runnable {
    final MessageCentreAdapter adapter;
    final Context context;

    LoginRedirectRunnable(MessageCentreAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void run() {
        Intent intent = new Intent(context,
                LoginActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // CLEAR_TASK together with NEW_TASK clears the activities already in the task before
        // LoginActivity starts, so back does not return to the old screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
        ActivityManager2.removeActivity((Activity) context);
        ((Activity) context).finish();
    }
}
