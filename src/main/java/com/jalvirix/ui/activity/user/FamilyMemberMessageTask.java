/*
 * Shows the msg field of a JSON reply as a short toast. When JsonUtils reports that the login has
 * expired, it calls updateState(1) and opens the login screen.
 */
package com.jalvirix.ui.activity.user;

import android.widget.Toast;

import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.ui.view.ToastUtils;

import org.json.JSONObject;

class FamilyMemberMessageTask implements Runnable {

    final FamilyMemberActivity activity;

    final String message;

    FamilyMemberMessageTask(FamilyMemberActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        final JSONObject obj = JsonUtils.parse(message);
        final String msg = obj.optString("msg");
        ToastUtils.show(activity, msg, Toast.LENGTH_SHORT);
        // The toast is shown first in both cases, so an expired login still shows its message.
        if (JsonUtils.isLoginExpired(message)) {
            activity.updateState(1);
            activity.startLoginActivity(activity);
        }
    }
}
