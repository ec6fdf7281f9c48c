/*
 * Handles a pick in the gender choice dialog. The picked index selects an entry of genderOptions
 * and is remembered as selectedGender; the entry is then passed to updateGender, and the dialog is
 * closed.
 */
package com.jalvirix.ui.activity.user;

import android.content.DialogInterface;

class ChoiceDialogListener implements DialogInterface.OnClickListener {
    final FriendInfoActivity activity;

    ChoiceDialogListener(FriendInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which must be a valid index into genderOptions, so the dialog's item list and this array
        // have to stay in the same order.
        String selected = activity.genderOptions[which];
        activity.selectedGender = which;
        activity.updateGender(selected);
        dialog.dismiss();
    }
}
