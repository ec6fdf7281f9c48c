/*
 * Click handler that closes its activity and, when a view there still has focus, hides the soft
 * keyboard from that view's window.
 */
package com.jalvirix.common.utils;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class BackButtonListener implements View.OnClickListener {
    final Activity activity;

    BackButtonListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.finish();
        InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService("input_method");
        if (this.activity.getCurrentFocus() != null) {
            // The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
            inputMethodManager.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), 2);
        }
    }
}
