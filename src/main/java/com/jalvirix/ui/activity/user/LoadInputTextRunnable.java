/*
 * Starts the verification-code countdown on sendCodeView and keeps the returned timer on the
 * activity so the activity can reach it later.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.utils.VerifyCodeTimer;

class LoadInputTextRunnable implements Runnable {

  final BackPassCallback callback;

  LoadInputTextRunnable(BackPassCallback callback) {
    this.callback = callback;
  }

  @Override public void run() {
    callback.backPassActivity.countDownTimer = VerifyCodeTimer.startCountdown(callback.backPassActivity.sendCodeView);
  }
}
