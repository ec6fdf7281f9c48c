package com.jalvirix.ui.activity.user;

import android.widget.Toast;

import com.jalvirix.ui.view.ToastUtils;

/**
 * Shows MyRegisterDetailActivity's cancel result text (posted to handler2 by its showResult).
 */
class ShowResultTask implements Runnable {
    final MyRegisterDetailActivity activity;
    final String result;

    ShowResultTask(MyRegisterDetailActivity activity, String result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        ToastUtils.show(activity, result, Toast.LENGTH_SHORT);
    }
}
