/*
 * Serves both buttons of the delete-card dialog. Either button dismisses the dialog, and only the
 * confirm button sends a request.
 */
package com.jalvirix.ui.activity.user;

import android.app.Dialog;
import android.view.View;

import com.jalvirix.R;

import okhttp3.Call;

class DeleteCardConfirmListener implements View.OnClickListener {
    final DeleteCardDialogListener listener;
    final Dialog dialog;

    DeleteCardConfirmListener(DeleteCardDialogListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (v.getId() == R.id.userout_btn_sure) {
            // Cancel a still pending delete request before sending a new one
            Call call = listener.activity.pendingRequests.remove("delete_insuranceid");
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
            // The card field is sent as an empty string for the member identified by familyId,
            // with the reply handled by DeleteCardCallback.
            call = listener.activity.familyService.updateInsuranceCard(listener.activity, listener.activity.familyId,
                    "", new DeleteCardCallback(this));
            // The call is stored under the same key, so a later confirm can cancel it if it is
            // still pending.
            listener.activity.pendingRequests.put("delete_insuranceid", call);
        } else if (v.getId() == R.id.userout_btn_cancel) {
        }
    }
}
