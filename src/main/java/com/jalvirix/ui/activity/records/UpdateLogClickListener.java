/*
 * Handles dialog clicks: every click dismisses the dialog, and only the btn_updatelog button goes
 * on to open the friend-info screen for the fragment's selected family.
 */
package com.jalvirix.ui.activity.records;

import android.app.Dialog;
import android.view.View;

import com.jalvirix.R;

class UpdateLogClickListener implements View.OnClickListener {
    final QueryRecordFragment fragment;
    final Dialog dialog;

    UpdateLogClickListener(QueryRecordFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();

        if (v.getId() == R.id.btn_updatelog) {
            dialog.dismiss();
            fragment.startFriendInfoActivity();
        }

    }

}
