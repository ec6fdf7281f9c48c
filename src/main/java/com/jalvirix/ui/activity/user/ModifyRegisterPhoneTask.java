/*
 * Starts the verification-code countdown on verificationText and keeps the returned timer in the
 * activity's countDownTimer field, replacing whatever it held.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.utils.VerifyCodeTimer;

/**
 * 开启验证码定时任务
 */
class ModifyRegisterPhoneTask implements Runnable {

    final ModifyRegisterPhoneActivity activity;

    ModifyRegisterPhoneTask(ModifyRegisterPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.countDownTimer = VerifyCodeTimer.startCountdown(activity.verificationText);
    }
}
