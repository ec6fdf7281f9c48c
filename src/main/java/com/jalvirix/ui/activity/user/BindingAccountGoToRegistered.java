/*
 * Runnable that opens BindingAccountRegisteredActivity for a result with request code 100 and
 * passes the flag given at construction as the "flag" extra.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;

class BindingAccountGoToRegistered implements Runnable {
    final BindingAccountActivity activity;
    final String flag;

    BindingAccountGoToRegistered(BindingAccountActivity activity, String flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.activity, BindingAccountRegisteredActivity.class);
        intent.putExtra("flag", this.flag);
        this.activity.startActivityForResult(intent, 100);
    }
}
