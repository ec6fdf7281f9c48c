package com.jalvirix.ui.activity.user;

import android.content.Intent;

import com.jalvirix.MainActivity;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;

import java.util.List;

/**
 * The bound user was just saved (state 0, the newest row of his account). Every other stored row
 * is set to state 1, so he is the one signed in, then the main screen opens and the binding screens close.
 */
class BindingAccountRegisteredTask implements Runnable {
    final BindingAccountRegisteredCallback callback;

    BindingAccountRegisteredTask(BindingAccountRegisteredCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BindingAccountRegisteredActivity activity = callback.activity;
        List<UserInfo> users = UserDao.findAll(activity);
        int newest = 0;
        for (UserInfo u : users) {
            if (u.account != null && u.account.equals(callback.account)) {
                newest = Math.max(newest, u.id);
            }
        }
        for (UserInfo u : users) {
            u.setState(u.id == newest ? 0 : 1);
        }
        UserDao.updateList(activity, users, "state");
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.setResult(BindingAccountRegisteredActivity.RESULT_OK);
        activity.finish();
    }
}
