package com.jalvirix.ui.activity.user;

import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.ui.view.ToastUtils;

/**
 * Tells the user the card could not be saved; the list stays as it is.
 */
class CardLoadFailureTask implements Runnable {
    final CardManagerActivity activity;

    CardLoadFailureTask(CardManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ToastUtils.show(activity, R.string.card_save_failed, Toast.LENGTH_SHORT);
    }
}
