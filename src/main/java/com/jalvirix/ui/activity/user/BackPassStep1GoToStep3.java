/*
 * Runnable that opens BackPassStep3Activity from the step-1 screen for a result with request code
 * 100, going past the name step.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;

class BackPassStep1GoToStep3 implements Runnable {
    final BackPassStep1Activity activity;

    BackPassStep1GoToStep3(BackPassStep1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.activity, BackPassStep3Activity.class);
        this.activity.startActivityForResult(intent, 100);
    }
}
