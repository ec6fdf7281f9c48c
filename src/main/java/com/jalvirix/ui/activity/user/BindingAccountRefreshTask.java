/*
 * Runs on handler2 after a successful binding reply: it starts VerifyCodeTimer's countdown on the
 * activity's sendCodeView and stores the returned timer in countDownTimer.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.utils.VerifyCodeTimer;

class BindingAccountRefreshTask implements Runnable {
        final BindingAccountCallback callback;

        BindingAccountRefreshTask(BindingAccountCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            this.callback.activity.countDownTimer = VerifyCodeTimer.startCountdown(this.callback.activity.sendCodeView);
        }
    }
