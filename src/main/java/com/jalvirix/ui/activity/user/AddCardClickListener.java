package com.jalvirix.ui.activity.user;

import android.view.View;

/**
 * The empty view's button on the card manager: opens the add-card screen.
 */
class AddCardClickListener implements View.OnClickListener {
    final CardManagerActivity activity;

    AddCardClickListener(CardManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.gotoaddfriend(v);
    }
}
