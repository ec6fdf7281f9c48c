/*
 * Handles the buttons of a delete confirmation dialog: any click closes the dialog, and only the
 * confirm button starts the activity's request for the stored record id and broadcasts a
 * record-deleted event.
 */
package com.jalvirix.ui.activity.records;

import android.app.Dialog;
import android.view.View;

import com.jalvirix.R;
import com.jalvirix.common.core.EventBus;

class DeleteConfirmListener implements View.OnClickListener {
    final MedicalDetailActivity activity;
    final Dialog dialog;
    final String recordId;

    DeleteConfirmListener(MedicalDetailActivity activity, Dialog dialog, String recordId) {
        this.activity = activity;
        this.dialog = dialog;
        this.recordId = recordId;
    }

    public void onClick(View v) {
        // Dismissal happens before the id check, so cancel and any other view just close the
        // dialog.
        dialog.dismiss();
        if (v.getId() == R.id.userout_btn_sure) {
            activity.startRequest(recordId);
            // The event is posted as soon as startRequest returns.
            EventBus.getInstance().notifyRecordDeleted();
        } else if (v.getId() == R.id.userout_btn_cancel) {
        }
    }

}
