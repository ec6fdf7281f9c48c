/*
 * Starts a VerifyCodeTimer countdown on RegisterActivity's get-code view and stores the returned
 * timer in activity.timer, replacing the earlier reference.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.utils.VerifyCodeTimer;

class SetRegisterCodeRunnable implements Runnable {
    final RegisterResponseCallback callback;

    SetRegisterCodeRunnable(RegisterResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.timer = VerifyCodeTimer.startCountdown(callback.activity.getPhoneCodeView);
    }
}
