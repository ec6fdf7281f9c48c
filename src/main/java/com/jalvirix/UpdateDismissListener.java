/*
 * Dismiss listener given to the update dialog; onDismiss has an empty body.
 */
package com.jalvirix;

import android.content.DialogInterface;

class UpdateDismissListener implements DialogInterface.OnDismissListener {
    final UpdateDialogTask parent;

    UpdateDismissListener(UpdateDialogTask g) {
        parent = g;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
